/*
 * Runs a match-three board as a scene2d Group of Gem actors kept in gemsMap[x][y], with each gem
 * drawn at x*cellSize, y*cellSize. init fills the board with random types, and touch listeners on
 * each gem let the player pick a gem and then an adjacent one. The swap is kept and animated only
 * if it makes a line; otherwise it is undone. Every move animation increments movingCount and
 * decrements it when done, and the last one to finish calls processGrid. processGrid clears
 * chains, drops gems, spawns new ones and starts more moves, so cascades repeat until a pass moves
 * nothing and the board is checked for a remaining move. Subclasses hook in through
 * bonusIncreased, countGem and noMoveDetected.
 */
package mobi.melvanex.mafarm.gemsgrid;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mobi.melvanex.mafarm.GameApplication;

public class GemsGrid extends Group {
	

    /**
     * The first gem picked in a two-gem swap, or null when nothing is picked.
     */
    private Gem selectedGem;
	
    private int[] gemTypes;
   	private final int width, height;
   	private final float cellSize;
   	/**
   	 * Indexed [column][row]; row 0 is drawn at the Group's bottom and rows grow upward, so new
   	 * gems enter above row height-1.
   	 */
   	private Gem gemsMap[][];
   	private boolean gameFinished;
	/**
	 * Counts 4+ chains since the last plant clear; reaching 3 triggers processAllPlants in
	 * processGrid.
	 */
	private int bonus;
	private boolean bonusFullFlag;
   	/**
   	 * Number of move animations still running; input is ignored and processGrid only runs the next
   	 * pass while this is non-zero or reaches zero respectively.
   	 */
   	private int movingCount;
   	/**
   	 * Gem type that processAllPlants removes from the whole board.
   	 */
   	private int plant;
	
	public GemsGrid(int width, int height, float cellSize) {
		super();
		this.width = width;
		this.height = height;
		this.cellSize = cellSize;
	}
	
   	/**
   	 * Must run before any touch or processGrid call, since gemsMap stays null until initGems
   	 * builds it; it also clears the previous board's actors and resets counters and flags.
   	 */
   	public void init(int[] gemTypes, int plant) {
   		this.gemTypes = gemTypes;
   		this.plant = plant;
   		
   		clearChildren();
        setTouchable(Touchable.enabled);
		movingCount = 0;
		bonus = 0;
		bonusFullFlag = false;
		gameFinished = false;
		
		initGems();
	}
   	
   	/**
   	 * Builds all gems first, then makes a second pass that fixes gems forming a line, because
   	 * isInRow reads neighbours on both sides and needs every cell filled.
   	 */
   	private void initGems(){
		gemsMap = new Gem [width] [height];
		
		for (int x=0; x<width; x++)
			for (int y=0; y<height; y++) {
				Gem gem = new Gem(getRandomGemType(), x, y);
				gemsMap [x] [y] = gem;
			}
		
		for (int x=0; x<width; x++)
			for (int y=0; y<height; y++) {
				if(isInRow(x,y)) 
					fixGem(x, y);
				gemsMap[x][y].setColor(1, 1, 1, 1);
				gemsMap[x][y].setBounds(
						x * cellSize, 
						y * cellSize, 
						cellSize, cellSize);
				setupListener(gemsMap[x][y]);
				addActor(gemsMap[x][y]);
			}
   	}
   	
	/**
	 * Gives the gem the first type from gemTypes that none of its four neighbours has, so no line
	 * of three can pass through it; if every type is taken by a neighbour, the type is left as it
	 * was.
	 */
	private void fixGem(int x, int y){
		for(int gemType : gemTypes){
		    if (isInBoundsX(x-1) && gemsMap[x - 1][y].type == gemType) 
		    	continue;
		    if (isInBoundsX(x+1) && gemsMap[x + 1][y].type == gemType) 
		    	continue;
		    if (isInBoundsY(y-1) && gemsMap[x][y - 1].type == gemType) 
		    	continue;
		    if (isInBoundsY(y+1) && gemsMap[x][y + 1].type == gemType) 
		    	continue;
		    gemsMap[x][y].type = gemType;
		    return;
		}
	}
   	
	private int getRandomGemType(){
     	return gemTypes[(int)(Math.random()*gemTypes.length)];
	}
	
    /**
     * touchDown picks this gem, pan drags it while selected, and touchUp tries to swap it with the
     * neighbour in the direction the gem reports from its drag.
     */
    private void setupListener (final Gem gem) {
    	
        gem.addListener(new ActorGestureListener() {
        
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if(gem.selected){
					gem.addOffset(deltaX, deltaY);
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The cell in the reported direction is passed to checkGem as a real (non-preview)
				// second pick, so a drag completes a swap in one gesture.
				int xDirection = gem.getXDirection();
				int yDirection = gem.getYDirection();
				if (isInBoundsX(gem.boardX + xDirection) && isInBoundsY(gem.boardY + yDirection)) {
                    Gem swapWith = gemsMap[gem.boardX + xDirection] [gem.boardY + yDirection];
                    checkGem(swapWith, false);
				}
				// The drag offset is cleared only when no swap started; a started swap animates
				// the gem itself.
				if (movingCount == 0) {
					gem.resetOffset();
				}
				// Any pick still open after the release is dropped, so a tap plus release never
				// leaves a gem half selected.
				if (selectedGem != null) {
					selectedGem.selected = false;
					selectedGem = null;
				}
			}
			
            @Override
            public void touchDown (InputEvent event, float x, float y, int pointer, int button) {
            	checkGem (gem, true);
            }
        });
    }
	
    /**
     * First call picks a gem; a second call with an adjacent gem tries a swap, and a non-adjacent
     * gem becomes the new pick instead; preview is true only from touchDown.
     */
    private void checkGem (Gem gem, boolean preview) {
    	if (movingCount > 0) return;
        if (selectedGem == null) {
            selectedGem = gem;
            selectedGem.selected = true;
            bringSelectedGemToFront();
        } else {
            if (gem.isNeighbourhood(selectedGem)) {
                // The cells are swapped in gemsMap while both gems still hold their old
                // boardX/boardY, so isInRow sees the board as it would be after the swap.
                gemsMap [gem.boardX]         [gem.boardY]         = selectedGem;
                gemsMap [selectedGem.boardX] [selectedGem.boardY] = gem;
                
                // Both cells are checked because the line may be formed by either gem in its new
                // place.
                if (isInRow (selectedGem.boardX, selectedGem.boardY) || isInRow (gem.boardX, gem.boardY))  {
                	movingCount ++;
                	selectedGem.swap(gem, new Runnable() {
                  		  
      	                @Override
      	                public void run () {
      	                    movingCount --;
      	                    if (movingCount == 0) {
      	                       	processGrid();
      	                    }
      	                }
      	            });
                	selectedGem.selected = false;
                	selectedGem = null;
                } else {
                    // No line: the map swap is undone, and on touchDown the gem only plays a half
                    // swap.
                    if (preview) selectedGem.halfSwap(gem);
                    gemsMap [gem.boardX]         [gem.boardY]         = gem;
                    gemsMap [selectedGem.boardX] [selectedGem.boardY] = selectedGem;
                }
            } else {
            	selectedGem.selected = false;
            	gem.selected = true;
                selectedGem = gem;
                bringSelectedGemToFront();
            }
        }
    }
	
    /**
     * Removing and re-adding puts the gem last among the children, so it is drawn above its
     * neighbours while dragged.
     */
    private void bringSelectedGemToFront() {
    	removeActor(selectedGem);
        addActor(selectedGem);
    }

	/**
	 * Runs one cascade step; moves it starts call it again once all of them finish.
	 */
	public void processGrid(){
		if (gameFinished){
			return;
		}
		
		Map <Gem, Animation<TextureRegion>> collectedGem = collapseChains();
		
		// On the third bonus the counter resets and every plant gem is cleared too; the flag stays
		// true until the next increaseBonus.
		if(bonus >= 3){
			bonus = 0;
			bonusFullFlag = true;
			collectedGem.putAll(processAllPlants());
		}
		
		fallDown();
		spawnNewGems();
		
		// Explosions use each removed gem's last bounds, which remain after remove() detached it.
		for(Map.Entry<Gem, Animation<TextureRegion>> entry : collectedGem.entrySet()){
			Gem gem = entry.getKey();
			Explosion explosion = new Explosion(entry.getValue());
			explosion.setBounds(gem.getX(), gem.getY(), gem.getWidth(), gem.getHeight());
			addActor(explosion);
		}
		
		// Zero here means this pass removed nothing and started no moves, so the board has settled
		// and is checked for a possible move.
		if (movingCount == 0){
			checkMoveAvailable();
		}
	}
	
    private void spawnNewGems () {
        for (int tx=0; tx<width; tx++) {
        	spawnNewGems(tx);
        }
    }

	/**
	 * After fall the empty cells are the top ones of the column; each new gem starts invisible
	 * above the board, stacked by prefCellOffset. Example: height 8 with rows 6 and 7 empty starts
	 * them at pixel rows 8 and 9, then they move down into place.
	 */
	private void spawnNewGems(int gridX) {
		int prefCellOffset=0;
		
		for (int ty=0; ty<height; ty++) {
			if (gemsMap[gridX][ty]==null) {
				Gem gem = new Gem (getRandomGemType(), gridX, ty);
				gem.setColor(1, 1, 1, 0);
				gem.setBounds(
						gridX * cellSize,
						(height + prefCellOffset) * cellSize,
						cellSize, cellSize);
				prefCellOffset++;
            	setupListener(gem);
            	gemsMap [gridX] [ty] = gem;
            	addActor(gem);
				movingCount ++;
                gem.moveToBoardPosition(new Runnable() {

                	@Override
                    public void run () {
                    	movingCount --;
                        if (movingCount == 0) {
                        	processGrid();
                        }
                    }
                });
                
                GameApplication.get().playSound(GameApplication.get().gemSpawn);
			}
		}
	}
    
	private void fallDown(){
		for (int x=0; x<width; x++) {
			Gem column[] = gemsMap[x];
			fall(column);
		}
	}
		
	/**
	 * Compacts gems downward, keeping their order. Example: [A, null, B, null, C] gives firstFreeY
	 * 1, B moves from 2 to 1 and C from 4 to 2.
	 */
	private void fall(Gem[]column){
		int firstFreeY = column.length;
		
		for (int i=0; i<column.length; i++) {
			if (column[i]==null) {
				firstFreeY = i;
				break;
			}
		}
		if (firstFreeY == column.length) {
			return;
		}
		
		int targetY = firstFreeY;
		for (int y=firstFreeY; y<column.length; y++) {
			Gem g = column[y];
			if (g!=null) {
				// Clearing column[g.boardY] relies on each gem's boardY matching its index, which
				// holds here since g was read from column[y].
				column[g.boardY] = null;
				g.boardY = targetY;
				column[g.boardY] = g;
				
				movingCount++;
				g.moveToBoardPosition(new Runnable() {
					
					@Override
					public void run() {
						movingCount--;
						if (movingCount == 0) {
						 	processGrid();
						}
					}
				});
				
			    targetY++;
			}
		}
	}

	/**
	 * Scans each column bottom to top, then each row left to right, collecting runs of the same
	 * type in chainTemp; a run is judged when the type changes or the line ends. Runs of 1 or 2
	 * are ignored. Every cell must hold a gem, since gem.type is read without a null check.
	 */
	private Map <Gem, Animation<TextureRegion>> collapseChains(){
		Map <Gem, Animation<TextureRegion>> collapseChain = new HashMap<Gem, Animation<TextureRegion>>();
		ArrayList<Gem> chainTemp = new ArrayList<Gem>();
		
		//vertical
		for (int x=0; x<width; x++){
			for (int y=0; y<height; y++){
				Gem gem=gemsMap[x][y];
				if(chainTemp.size() > 0){
					if (gem.type != chainTemp.get(0).type){
						// A run of exactly 3 adds smoke only for gems not already marked, so an
						// explosion from an earlier line is kept.
						if(chainTemp.size() == 3){
							for(Gem deadGem : chainTemp){
								if(!collapseChain.containsKey(deadGem)){
									collapseChain.put(deadGem, GameApplication.get().smoke);
								}
							}
						}
						else //super chain
							if(chainTemp.size() == 4){
							// A run of 4 clears its whole column with explosions and adds a bonus.
							addToCollectionMapColumn(collapseChain, x);
							increaseBonus();
						}
						else
							if(chainTemp.size() >= 5){ //special chain
							addToCollectionMapColumn(collapseChain, x);
							// A run of 5 or more also clears the row through its third gem.
							// Example: rows 1 to 5 of column 3 clears column 3 and row 3.
							addToCollectionMapRow(collapseChain, chainTemp.get(2).boardY);
							increaseBonus();
						}
						chainTemp.clear();
					}
				}
				chainTemp.add(gem);
			}
			// The run still open when the column ends is judged here, because the loop only judges
			// runs on a type change.
			if(chainTemp.size() == 3){
				for(Gem chain : chainTemp){
					if(!collapseChain.containsKey(chain)){
						collapseChain.put(chain, GameApplication.get().smoke);
					}
				}
			}
			else //super chain
				if(chainTemp.size() == 4){
				addToCollectionMapColumn(collapseChain, x);
				increaseBonus();
			}
			else
				if(chainTemp.size() >= 5){ //special chain
				addToCollectionMapColumn(collapseChain, x);
				addToCollectionMapRow(collapseChain, chainTemp.get(2).boardY);
				increaseBonus();
			}
			// Clearing here keeps a run from carrying over into the next column.
			chainTemp.clear();
		}
		
		//horizontal
		for (int y=0; y<height; y++){
			for (int x=0; x<width; x++){
				Gem gem=gemsMap[x][y];
				if(chainTemp.size() > 0){
					if (gem.type != chainTemp.get(0).type){
						if(chainTemp.size() == 3){
							for(Gem deadGem : chainTemp){
								if(!collapseChain.containsKey(deadGem)){
									collapseChain.put(deadGem, GameApplication.get().smoke);
								}
							}
						}
						else //super chain
							if(chainTemp.size() == 4){
							// The row pass mirrors the column pass: 4 clears the row, and 5 or
							// more also clears the column through the third gem.
							addToCollectionMapRow(collapseChain, y);
							increaseBonus();
						}
						else
							if(chainTemp.size() >= 5){ //special chain
							addToCollectionMapRow(collapseChain, y);
							addToCollectionMapColumn(collapseChain, chainTemp.get(2).boardX);
							increaseBonus();
						}
						chainTemp.clear();
					}
				}
				chainTemp.add(gem);
			}
			if(chainTemp.size()==3){
				for(Gem deadGem : chainTemp){
					if(!collapseChain.containsKey(deadGem)){
						collapseChain.put(deadGem, GameApplication.get().smoke);
					}
				}
			}
			else //super chain
				if(chainTemp.size() == 4){
				addToCollectionMapRow(collapseChain, y);
				increaseBonus();
			}
			else
				if(chainTemp.size() >= 5){ //special chain
				addToCollectionMapRow(collapseChain, y);
				addToCollectionMapColumn(collapseChain, chainTemp.get(2).boardX);
				increaseBonus();
			}
			chainTemp.clear();
		}
		
		// Each gem is removed once even if several lines marked it, because the map keys are
		// unique.
		for (Gem gem : collapseChain.keySet()){
			gem.remove();
			gemsMap[gem.boardX][gem.boardY] = null;
			
			countGem(gem);
		}
		
		return collapseChain;
	}
	
	/**
	 * put overwrites any smoke entry, so whole-line clears always show the explosion animation.
	 */
	private void addToCollectionMapRow(Map<Gem, Animation<TextureRegion>> collectionMap, int y) {
		for (int x=0; x<width; x++){
			collectionMap.put(gemsMap[x][y], GameApplication.get().explosion);
		}
	}
	
	private void addToCollectionMapColumn(Map<Gem, Animation<TextureRegion>> collectionMap ,int x) {
		for (int y=0; y<height; y++){
			collectionMap.put(gemsMap[x][y], GameApplication.get().explosion);
		}
	}
	
	public void setGameFinished(boolean gameFinished) {
		this.gameFinished = gameFinished;
	}
	
	/**
	 * True if (x,y) is the middle, left or right end of a three of its type, horizontally or
	 * vertically; each bounds test comes before the array read it guards, so edge cells never
	 * index outside the map.
	 */
	private boolean isInRow (int x, int y) {
        int horizontal = gemsMap [x][y].type;
        
        if (isInBoundsX (x-1) && gemsMap [x - 1] [y].type == horizontal
                && isInBoundsX (x+1) && gemsMap [x + 1] [y].type == horizontal) return true;
            
        if (isInBoundsX (x+2) && gemsMap [x + 2] [y].type == horizontal 
            		&& isInBoundsX (x+1) && gemsMap [x + 1] [y].type == horizontal) return true;
        
        if (isInBoundsX (x-2) && gemsMap [x - 2] [y].type == horizontal
        		&& isInBoundsX (x-1) && gemsMap [x - 1] [y].type == horizontal) return true;
    
        int vertical = gemsMap [x] [y].type;
        
        if (isInBoundsY (y-1) && gemsMap [x] [y - 1].type == vertical 
        		&& isInBoundsY (y+1) && gemsMap [x] [y + 1].type == vertical) return true;
            
        if (isInBoundsY (y+2) && gemsMap [x] [y + 2].type == vertical
        		&& isInBoundsY (y+1) && gemsMap [x] [y + 1].type == vertical) return true;
        
        if (isInBoundsY (y-2) && gemsMap [x] [y - 2].type == vertical
        		&& isInBoundsY (y-1) && gemsMap [x] [y - 1].type == vertical) return true;
        
        return false;
    }

    private boolean isInBoundsX (int x) {
        return x >= 0 && x < width;
    }
    
    private boolean isInBoundsY (int y) {
        return y >= 0 && y < height;
    }
    
	/**
	 * Any new bonus clears bonusFullFlag, so the flag marks only the period after a plant clear.
	 */
	protected void increaseBonus(){
		bonus++;
		bonusFullFlag = false;
		bonusIncreased();
	}
	
	public boolean isBonusFullFlag() {
		return bonusFullFlag;
	}
	
	public int getBonus() {
		return bonus;
	}
	
	protected void bonusIncreased(){
		
	}
	
	/**
	 * Null cells are skipped because this runs after collapseChains has emptied some cells.
	 */
	private Map<Gem, Animation<TextureRegion>> processAllPlants(){
		Map<Gem, Animation<TextureRegion>> map = new HashMap<Gem, Animation<TextureRegion>>();
		for(int x=0; x < gemsMap.length; x++)
			for(int y=0; y < gemsMap[0].length; y++){
				Gem gem = gemsMap[x][y];
				if (gem != null && gem.type == plant){
					gem.remove();
					gemsMap[x][y] = null;
					
					countGem(gem);
					
					map.put(gem, GameApplication.get().explosion);
				}
			}
		return map;
	}
	
	protected void countGem(Gem gem){
		
	}
	
	/**
	 * Calls noMoveDetected only if isMove is false for every cell.
	 */
	private void checkMoveAvailable(){
		for (int x = 0; x < gemsMap.length; x++){
			for (int y = 0; y < gemsMap[0].length; y++){
				if (isMove(x, y))
					return;
			}
		}
		noMoveDetected();
	}
	
	protected void noMoveDetected(){
		
	}
	
	/**
	 * Looks for a single gem shift that would make three: a pair at x and x+1 plus a matching gem
	 * one step diagonally off either end, or two cells past either end, or a gap at x and x+2 with
	 * a match above or below x+1; the same holds vertically. Example: equal types at (0,0), (1,0)
	 * and (2,1) return true.
	 */
	private boolean isMove(int x, int y){
		int gemType = getGemType(x, y);
		
		if (getGemType(x+1, y) == gemType){
			if (getGemType(x-1, y-1) == gemType)
				return true;
			if (getGemType(x-1, y+1) == gemType)
				return true;
			if (getGemType(x+2, y-1) == gemType)
				return true;
			if (getGemType(x+2, y+1) == gemType)
				return true;
			if (getGemType(x+3, y) == gemType)
				return true;
			if (getGemType(x-2, y) == gemType)
				return true;
		}
		
		if (getGemType(x+2, y) == gemType)
			if (getGemType(x+1, y-1) == gemType)
				return true;
			else
				if (getGemType(x+1, y+1) == gemType)
					return true;
		
		if (getGemType(x, y+1) == gemType){
			if (getGemType(x-1, y-1) == gemType)
				return true;
			if (getGemType(x+1, y-1) == gemType)
				return true;
			if (getGemType(x-1, y+2) == gemType)
				return true;
			if (getGemType(x+1, y+2) == gemType)
				return true;
			if (getGemType(x, y+3) == gemType)
				return true;
			if (getGemType(x, y-2) == gemType)
				return true;
		}
		
		if (getGemType(x, y+2) == gemType)
			if (getGemType(x-1, y+1) == gemType)
				return true;
			else
				if (getGemType(x+1, y+1) == gemType)
					return true;
		
		return false;
	}
	
	/**
	 * Returns -1 for cells off the board or empty, so shape checks near the edges simply fail
	 * instead of indexing outside the map.
	 */
	private int getGemType(int x, int y){
		Gem gem = x >= 0 && x < gemsMap.length && y >= 0 && y < gemsMap[0].length 
				? gemsMap[x][y] : null;
		return gem == null ? -1 : gem.type; 
	}
}
