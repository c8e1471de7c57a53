/*
 * Moves an animal sprite around a map and draws it. Each act call advances the animation clock,
 * sometimes flips the turning direction, and sometimes turns the heading by one degree. It then
 * tries to step forward, turning one more degree per failed try, until it lands on a free spot.
 * Subclasses supply the animation frames and the land and building tests that move consults. draw
 * scales the current frame to the fixed width and mirrors it according to the heading.
 * getRandomText picks a hint phrase by interface language and animal type.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import mobi.melvanex.mafarm.GameApplication;

public abstract class Animal {
	/**
	 * Type codes passed to the constructor; only BOAR and FLAMINGO have phrase tables, so every
	 * other code yields an empty phrase.
	 */
	public static final int BOAR = 1;
	public static final int FLAMINGO = 2;
	public static final int TRACTOR = 3;
	public static final int ROOSTER = 4;
	/**
	 * The Russian and English tables differ in length and order, so the same index does not give
	 * matching phrases; each table is sampled on its own.
	 */
	private final static String[] BOAR_RU_PHRASES = {
			"Скучно?! Зайди на форум.",
			"Ощути себя великаном: передвинь здание!",
			"Не спи! В столе заказов ждут горы рубинов!",
			"А госзаказ-то идёт!",
			"Ну сколько можно тебя звать на селекцию?",
			"Не вешай нос - вступай в колхоз!",
			"Грядки сами красиво не встанут.",
			"Касса сама себя не наполнит!",
			"Соседи ждут твоей помощи.",
			"Ну где ты ходишь, урожай созрел.",
			"Осмотрись вокруг! Яркие бабочки принесут монеты.",
			"Установи свою цену на бирже труда.",
			"Не хватает энергии?! Используй Ветряк.",
			"Выше уровень грядки - больше урожай.",
			"Жми на здание с небольшой задержкой, чтобы его переместить.",
			"С прокачанными грядками и новый уровень ближе.",
			"Фитолампа ускоряет созревание.",
			"Помогая другим - сам станешь богаче.",
			"На форуме встретишь много соседей.",
			"Ты всегда можешь создать свой колхоз.",
			"В колхозах ты получаешь бонусы.",
			"Собирая в ряд 4 любых растения, получаешь звезду.",
			"Собрав 3 звезды, соберёшь все нужные растения на поле.",
			"Для возврата пользуйся кнопкой \"Назад\" твоего устройства.",
			"Посмотри как обустроили свои фермы соседи.",
			"Новую карту можно выбрать в настройках.",
			"Нет времени собирать урожай? Биржа труда поможет."};
	private final static String[] BOAR_EN_PHRASES = {
			"Are you bored? Then welcome to the forum!",
			"You can move buildings like a giant here.",
			"Wake up! The Order board'll help you to get tons of rubies!",
			"Is the Government order on?",
			"Plant selection is waiting for you.",
			"Are you bored? Welcome on a farm alliance board.",
			"BTW, the fields can be placed in style.",
			"The cash office in not self-refilling at all.",
			"The neighbors are waiting for your help.",
			"Where are you? The harvest is ripe!",
			"Look around! Bright butterflies will bring you coins.",
			"Set your fee on the Labor market.",
			"Not enough energy?! Use the Windmill!",
			"Help your neighbors if you have a lack of coins!",
			"The better is your field, the greater is the yield.",
			"A new level is closer with upgraded fields.",
			"Click on a building with a long press to move it.",
			"The Sprinkler increases yield.",
			"Phytolamp accelerates ripening.",
			"Helping others makes you richer.",
			"You’ll meet a lot of neighbors on the forum.",
			"Farm alliances give bonuses",
			"You can always create your own Farm alliance.",
			"You get a star after matching 4 plants.",
			"3 stars will harvest your field.",
			"Use your device Back button for navigation.",
			"Have a look how the neighbors have fit up their farms.",
			"You can choose a new map in the settings."
	};

	private final static String[] FLAMINGO_RU_PHRASES = {
            "Здесь всегда солнечно.",
            "Улыбка тебе идёт.",
            "Как прекрасен этот мир - посмотри!",
            "Здесь всегда хорошая погода.",
            "Никогда не унывай!",
            "Сегодня отличный день.",
            "Выше нос, у тебя всё получится!",
            "Ты на грядки? Возьми меня с собой!",
            "Если бы не ты, я бы загрустил.",
            "Ура! Ты снова здесь!",
            "Мне кажется, пора отдохнуть.",
            "Сегодня обязательно произойдет что-то хорошее.",
            "Поставь цель и действуй.",
            "Чудеса начинаются здесь.",
            "Осуществляй свои мечты здесь и сейчас.",
            "У нас всегда разрешено радоваться.",
            "Настройся на позитив.",
            "Достигай желаемого!",
            "У нас исполнится все то, во что веришь!",
            "Солнце обязательно выглянет!",
            "Доброта - это музыка души.",
            "Ваши успехи завораживают.",
            "Все хорошие мечты сбываются!",
			"А кабанчика гладили сегодня?",
			"Чай горячий, мягкий плед - и печальки больше нет.",
			"Не уходи, побудь со мной!",
			"Цени доброту, не помни зла.",
			"Так хочется клюнуть тебя, но легонько.",
			"Будь с теми, кого любишь."
    };

	private final static String[] FLAMINGO_EN_PHRASES = {
			"Enjoy yourself!",
			"Be happy.",
			"Best of luck to you!",
			"Have a good day!",
			"Have a good time!",
			"All the best!",
			"I do hope things go well with you!",
			"Good luck on your business!",
			"Wish you lots of success!",
			"I wish you every success!",
			"May you live to be a hundred!",
			"I wish you the best of everything!",
			"I wish you joy!",
			"I do hope you win!",
			"May all your dreams come true!",
			"May success attend you!",
			"Cheer up!",
			"I wish you to be on cloud nine.",
			"I wish you to be on top of the world.",
			"Be over the moon!",
			"I hope this game put you in high spirit.",
			"I am sure you are a happy camper.",
			"I am tickled pink about meeting you here."
	};

	/**
	 * Accumulated delta seconds; drives both the animation frame lookup and the five-second
	 * cooldown between rotation inversions.
	 */
	private float time;
	/**
	 * Starts at 0, so the first inversion can only happen once time passes 5.
	 */
	private float lastRotationInversion;
	//clockwise or contra clockwise
	private boolean clockwiseRotation = true;
	private final Vector2 speed = new Vector2();
	private final Vector2 position = new Vector2();
	/**
	 * Heading in degrees, never wrapped; 0 points along +y and 90 along +x, because move takes x
	 * from sin and y from cos.
	 */
	private float angle;
	/**
	 * World-space width; it also scales the step length and the hit box.
	 */
	private final float width;
	private final int type;

	public Animal(int type, float width) {
		this.type = type;
		this.width = width;
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public int getType() {
		return type;
	}

	public float getTime() {
		return time;
	}

	/**
	 * Keeps the frame's aspect ratio for the given width, e.g. a 64x32 region at width 10 gives
	 * height 5.
	 */
	public float getHeight(float width) {
		TextureRegion keyFrame = getAnimation().getKeyFrame(time, true);
		return keyFrame.getRegionHeight() * width / keyFrame.getRegionWidth();
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Square hit box of side width centred on position, even though the drawn height may differ.
	 */
	public boolean isIntersectCoordinates(float x, float y) {
		return Math.abs(position.x - x) < width / 2f && Math.abs(position.y - y) < width / 2f;
	}

	public void act(float delta) {
		time += delta;
		// About a 1% chance per frame to request an inversion; inverseRotation still ignores it
		// within the cooldown.
		if (Math.random() < 0.01) {
			inverseRotation();
		}
		// A 30% chance of a one-degree turn per frame makes the path curve gently instead of
		// running straight.
		if (Math.random() < 0.3) {
			rotate();
		}
		// move is tried first on each pass, so there are up to 31 step attempts and 30 one-degree
		// turns; if every attempt fails, the animal stays put this frame, turned 30 degrees.
		for (int i = 0; !move() && i < 30; i++) {
			rotate();
		}
	}

	public void draw(Batch batch) {
		TextureRegion keyFrame = getAnimation().getKeyFrame(time, true);
		float height = keyFrame.getRegionHeight() * width / keyFrame.getRegionWidth();
		// Mirror when the heading has a positive x component, i.e. the animal is moving right.
		boolean flipX = Math.sin(Math.toRadians(angle)) > 0;
		if (invertFlip()) {
			flipX = !flipX;
		}
		// The frame is drawn centred on position, matching the centred hit box and building
		// samples.
		batch.draw(keyFrame.getTexture(), position.x - width / 2f, position.y - height / 2f,
				width, height, keyFrame.getRegionX(), keyFrame.getRegionY(), keyFrame.getRegionWidth(),
				keyFrame.getRegionHeight(), flipX, false);
	}

	private void rotate() {
		float rotationStep = clockwiseRotation ? 1f : -1f;
		angle += rotationStep;
	}

	private void inverseRotation() {
		// Inversions are at least 5 seconds of animation time apart.
		if (Math.abs(lastRotationInversion - time) > 5f) {
			clockwiseRotation = !clockwiseRotation;
			lastRotationInversion = time;
		}
	}

	private boolean move() {
		// Step length per call ignores delta; e.g. width 100 with the default multiplier moves 0.5
		// units per act call.
		float speedValue = width * getSpeedDeltaMultiplier();
		//decomposition to sin and cos
		speed.set((float) (speedValue * Math.sin(Math.toRadians(angle))),
				(float) (speedValue * Math.cos(Math.toRadians(angle))));

		// Only the destination centre is checked for land; the building check below samples a
		// wider area.
		if (isLand(position.x + speed.x, position.y + speed.y)) {
			// an animal already overlapping a building may move freely to get out
			if (isSquareIntersectWithBuilding(position.x, position.y)) {
				// Free movement lets an animal that already overlaps a building walk out instead
				// of being trapped by the rotate-and-retry loop.
				position.add(speed);
				return true;
			} else if (isSquareIntersectWithBuilding(position.x + speed.x, position.y + speed.y)) return false;
			else {
				position.add(speed);
				return true;
			}
		}
		return false;
	}

	private boolean isSquareIntersectWithBuilding(float x, float y) {
		// Samples a 3x3 grid spaced width/3 apart around (x, y); e.g. width 30 tests offsets -10,
		// 0 and 10 on each axis.
		float sampleOffset = width / 3f;
		return isBuilding(x, y) ||
				isBuilding(x - sampleOffset, y - sampleOffset) || isBuilding(x + sampleOffset, y - sampleOffset) ||
				isBuilding(x - sampleOffset, y + sampleOffset) || isBuilding(x + sampleOffset, y + sampleOffset) ||
				isBuilding(x, y - sampleOffset) || isBuilding(x, y + sampleOffset) ||
				isBuilding(x - sampleOffset, y) || isBuilding(x + sampleOffset, y);
	}

	public String getRandomText() {
		// Any language other than "ru", including null, falls through to the English tables.
		if ("ru".equals(GameApplication.get().remoteClient.getLanguage())) {
			if (type == BOAR) {
				return randomElement(BOAR_RU_PHRASES);
			} else if (type == FLAMINGO) {
				return randomElement(FLAMINGO_RU_PHRASES);
			}
		} else {
			if (type == BOAR) {
				return randomElement(BOAR_EN_PHRASES);
			} else if (type == FLAMINGO) {
				return randomElement(FLAMINGO_EN_PHRASES);
			}
		}
		// Reached for TRACTOR, ROOSTER or any other type code.
		return "";
	}

	private String randomElement(String[] array) {
		// Math.random is in [0, 1), so the index runs from 0 to length-1; an empty array would
		// throw.
		return array[(int) (Math.random() * array.length)];
	}

	/**
	 * Fraction of the width moved per step; subclasses override it to change speed.
	 */
	protected float getSpeedDeltaMultiplier() {
		return 0.005f;
	}

	protected abstract Animation<TextureRegion> getAnimation();

	protected abstract boolean isBuilding(float x, float y);

	protected abstract boolean isLand(float x, float y);

	/**
	 * Subclasses return true when their frames face the opposite way, reversing the sin-based
	 * mirroring in draw.
	 */
	protected boolean invertFlip() {
		return false;
	}

}
