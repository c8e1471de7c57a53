/*
 * Represents one plant tile on a grid: boardX and boardY hold its logical cell, while the actor
 * position is its on-screen place, normally the cell times the tile size. Finger drags move it
 * through addOffset along one axis, by at most one tile, and the direction helpers read that
 * offset back. swap, halfSwap and moveToBoardPosition animate it toward cells with scene2d
 * actions. draw tints the plant texture with the actor's color and puts a border beneath it when
 * selected.
 */
package mobi.melvanex.mafarm.gemsgrid;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;

import mobi.melvanex.mafarm.GameApplication;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Gem extends Actor {

    //координаты гема на игровой доске
    int boardX, boardY;

    boolean selected; //выбран или нет игроком

    /**
     * Plant number used to pick the texture in draw.
     */
    public int type;

    public Gem(int type, int boardX, int boardY) {
        this.boardX = boardX;
        this.boardY = boardY;
        this.type = type;
    }

    //является ли этот гем соседним относительно другого
    public boolean isNeighbourhood(Gem gem2) {
        // Orthogonal adjacency only: diagonal cells and the gem itself give false.
        return gem2.boardX == boardX && Math.abs(gem2.boardY - boardY) == 1 ||
                gem2.boardY == boardY && Math.abs(gem2.boardX - boardX) == 1;
    }

    //направление по иксу и игреку относительно собственной позиции
    //0 - нет направления
    public int getXDirection() {
        float w = getWidth(), h = getHeight();
        float originX = boardX * w, originY = boardY * h;
        float dx = getX() - originX, dy = getY() - originY;
        // Sign of the larger axis offset from the cell origin; equal offsets, including none, give
        // 0, e.g. tile 100, cell (2,0), position (260,10) gives dx 60 over dy 10, so 1.
        return Math.abs(dx) > Math.abs(dy) ? (int) Math.signum(dx) : 0;
    }

    public int getYDirection() {
        float w = getWidth(), h = getHeight();
        float originX = boardX * w, originY = boardY * h;
        float dx = getX() - originX, dy = getY() - originY;
        return Math.abs(dy) > Math.abs(dx) ? (int) Math.signum(dy) : 0;
    }

    //сабрасывает гем в искодную точку
    public void resetOffset() {
        setPosition(boardX * getWidth(), boardY * getHeight());
    }

    //добавляет оффсет к позиции гема (движение пальцем) - с ограничениями
    public void addOffset(float dx, float dy) {
        float w = getWidth(), h = getHeight();
        float originX = boardX * w, originY = boardY * h;
        float offset = w;
        // Clamps x to within one tile of the cell origin, so a drag cannot pull the gem beyond the
        // neighbouring cell.
        float x = Math.min(originX + offset, Math.max(originX - offset, getX() + dx));
        offset = h;
        float y = Math.min(originY + offset, Math.max(originY - offset, getY() + dy));
        setPosition(x, y);

        // Keeps only the dominant axis: tile 100, origin (200,0), drag (150,30) clamps to
        // (300,30), x dominates, so y snaps back to 0; the first setPosition is needed because the
        // direction helpers read the current position.
        x = getXDirection() != 0 ? x : originX;
        y = getYDirection() != 0 ? y : originY;
        setPosition(x, y);
    }

    //анимация перемещения (после убирания гемов)
    public void moveToBoardPosition(Runnable callback) {
        float x = boardX * getWidth();
        float y = boardY * getHeight();
        // Waits 0.3 s, then fades alpha to 1 while moving for 0.3 s, and only then runs callback,
        // about 0.6 s after the call.
        addAction(sequence(
                delay(0.3f),
                parallel(
                        alpha(1.0f, 0.3f, Interpolation.circleIn),
                        moveTo(x, y, 0.3f)
                ),
                run(callback)
        ));
    }

    //анимация перемещения при частичным свайпе (когда пользователь убрал палец и оба гема возвращаются на место)
    public void halfSwap(Gem gem2) {
        // Ignores the call while either gem is still animating, so nudges do not stack.
        if (gem2.hasActions() || hasActions()) return;
        float x1 = boardX * getWidth();
        float y1 = boardY * getHeight();
        float x2 = gem2.boardX * gem2.getWidth();
        float y2 = gem2.boardY * gem2.getHeight();

        // Each gem moves 35% of the way toward the other and back, 0.1 s each way.
        addAction(sequence(
                moveTo((x2 - x1) * 0.35f + x1, (y2 - y1) * 0.35f + y1, 0.1f),
                moveTo(x1, y1, 0.1f)
        ));
        gem2.addAction(sequence(
                moveTo((x1 - x2) * 0.35f + x2, (y1 - y2) * 0.35f + y2, 0.1f),
                moveTo(x2, y2, 0.1f)
        ));
    }

    public void swap(Gem gem2, Runnable callback) {
        // The current screen origin must be read before boardX and boardY are overwritten below.
        float x1 = boardX * getWidth();
        float y1 = boardY * getHeight();

        int tempX = boardX, tempY = boardY;

        // Board coordinates change at once, before the moves finish, so code reading boardX and
        // boardY sees the new cells immediately.
        addAction(moveTo(gem2.boardX * gem2.getWidth(), gem2.boardY * gem2.getHeight(), 0.1f));
        boardX = gem2.boardX;
        boardY = gem2.boardY;

        // Only gem2 carries the callback; both moves last 0.1 s, so it runs once both gems have
        // arrived.
        gem2.addAction(sequence(moveTo(x1, y1, 0.1f), run(callback)));
        gem2.boardX = tempX;
        gem2.boardY = tempY;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The border is drawn first so the plant texture sits on top of it.
        if (selected)
            batch.draw(GameApplication.get().gemBorder, getX(), getY(), getWidth(), getHeight());
        TextureRegion tr = GameApplication.get().getPlantTexture(type);
        // Saves the batch color and restores it afterwards, so this gem's tint does not carry into
        // later draws.
        float oldColor = batch.getPackedColor();
        batch.setColor(getColor());
        batch.draw(tr, getX(), getY(), getWidth(), getHeight());
        batch.setPackedColor(oldColor);
    }
}
