/*
 * Central libGDX application object that owns the shared fonts, layout sizes, atlas regions,
 * textures, animations, audio and screens, and controls which screen is drawn and receives input.
 * create stores the singleton, builds the startup textures and fonts, and derives layout sizes
 * from the screen width. It then shows a LoadingScreen whose loadResources hook calls back into
 * loadResources here, which loads the remaining assets and constructs every screen. render clears
 * the frame to dark green and drives currentScreen each frame. Every texture, atlas, font and
 * audio object is registered in toDispose so that dispose can free them together on shutdown.
 */
package mobi.melvanex.mafarm;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Settings;
import mobi.melvanex.mafarm.model.TutorialTask;
import mobi.melvanex.mafarm.model.User;
import mobi.melvanex.mafarm.screens.AchievementsScreen;
import mobi.melvanex.mafarm.screens.EmailBindScreen;
import mobi.melvanex.mafarm.screens.ForeignFarmScreen;
import mobi.melvanex.mafarm.screens.GameScreen;
import mobi.melvanex.mafarm.screens.GarbageScreen;
import mobi.melvanex.mafarm.screens.HarvestScreen;
import mobi.melvanex.mafarm.screens.LoadingScreen;
import mobi.melvanex.mafarm.screens.SettingsScreen;
import mobi.melvanex.mafarm.screens.ShopScreen;
import mobi.melvanex.mafarm.screens.TutorialScreen;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.FileUtil;
import mobi.melvanex.mafarm.util.FontGenerator;

public class GameApplication extends ApplicationAdapter {
    /**
     * Set in create and returned by get, so get returns null until libGDX has called create.
     */
    private static GameApplication instance;

    public RemoteClient remoteClient;

    /**
     * Becomes true only as the last step of loadResources, after every asset and screen field has
     * been assigned. Before that, the screen fields and most asset fields are still null.
     */
    public boolean initialized;

    /**
     * Owned resources freed in dispose. This is a HashSet, so disposal order is not guaranteed to
     * follow registration order, and adding the same object twice registers it once.
     */
    private Set<Disposable> toDispose = new HashSet<Disposable>();

    /**
     * The screen acted on and drawn each frame, which also holds input. Replace it only through
     * setCurrentScreen so that the input processor and the dirty flag follow it.
     */
    public BaseScreen currentScreen;

    public BitmapFont normalFont;
    public BitmapFont smallFont;
    public BitmapFont mapFont;
    public BitmapFont boldFont;

    /**
     * Spacing derived from the screen width in create. For a 1080 px wide screen, pad is 27 and
     * pad2 is 10 (1080 / 100, truncated).
     */
    public int pad;
    public int pad2;

    /**
     * Icon sizes follow the generated font line heights, and btnSize is a fifth of the screen
     * width, so a 1080 px screen gives 216 px buttons. All are set in create before any screen
     * exists.
     */
    public int iconSize;
    public int smallIconSize;
    public int btnIconSize;
    public int btnSize;

    public User user = new User();
    /**
     * Loaded from FileUtil in loadResources. configureMusic and both playSound methods read it, so
     * they must not run before loading.
     */
    public Settings userSettings;

    public boolean networkActive;

    public TextureRegion bgBox;
    public TextureRegion bgBox2;
    public TextureRegion gemBorder;
    public TextureRegion gemBg;
    public TextureRegion ruby;
    public TextureRegion coin;
    public TextureRegion leaf;
    public TextureRegion leafGos;
    public TextureRegion star;
    public TextureRegion energy;
    public TextureRegion settings;
    public TextureRegion dialogBg;
    public TextureRegion clock;
    public TextureRegion whiteBox;
    public TextureRegion circleDark;
    public TextureRegion buttonFrame;
    public TextureRegion buttonFrameYellow;
    public TextureRegion buttonFrameDisabled;
    public TextureRegion fruitCircle;
    public TextureRegion numberBoard;
    public NinePatch numberBoardNinePatch;

    public TextureRegion radioEmpty;
    public TextureRegion radioGem;
    public TextureRegion melodyOn;
    public TextureRegion melodyOff;
    public TextureRegion soundOn;
    public TextureRegion soundOff;

    public TextureRegion good;
    public TextureRegion great;
    public TextureRegion perfect;
    public TextureRegion starEmpty;
    public TextureRegion starFull;
    public TextureRegion medal;

    /**
     * Ten achievement regions named ach0 to ach9 in the atlas. getAchievementTexture clamps
     * indexes into this range.
     */
    public TextureRegion[] ach = new TextureRegion[10];

    public TextureRegion circleLight;

    public NinePatch buttonSquare;
    public NinePatch buttonSquareTouched;
    public NinePatch buttonSquareDisabled;
    public NinePatch buttonSquareDisabledTouched;

    public NinePatch buttonLong;
    public NinePatch buttonLongTouched;
    public NinePatch buttonLongDisabled;
    public NinePatch buttonLongDisabledTouched;

    public NinePatch buttonRound;
    public NinePatch buttonRoundTouched;
    public NinePatch buttonRoundDisabled;
    public NinePatch buttonRoundDisabledTouched;

    public NinePatch footerBg;

    public Texture startBg;
    public Texture startLogo;

    public Texture background1;
    public Texture background2;
    public Texture background3;

    public TextureRegion play;
    public TextureRegion playRooster;
    public TextureRegion plus;
    public TextureRegion minus;
    public TextureRegion cup;
    public TextureRegion home;
    public TextureRegion delete;
    public TextureRegion accept;

    public Animation<TextureRegion> explosion;
    public Animation<TextureRegion> smoke;
    public Animation<TextureRegion> flamingoWalk;
    public Animation<TextureRegion> boarWalk;
    public Animation<TextureRegion> roosterWalk;
    public Animation<TextureRegion> tractorMoving;
    /**
     * Fourteen butterfly animations, filled in loadResources from butterfly_1.png to
     * butterfly_14.png.
     */
    public Animation<TextureRegion>[] butterfly;

    /**
     * Cache of regions looked up by plant number in getPlantTexture. The regions belong to
     * plantsAtlas, so they are freed with the atlas and are not registered for disposal
     * themselves.
     */
    private Map<Integer, TextureRegion> plantTextures = new HashMap<Integer, TextureRegion>();

    /**
     * The single atlas that loadTextureRegion reads for every named UI region, not only plants, so
     * it must be loaded before any of those lookups.
     */
    private TextureAtlas plantsAtlas;

    public Music theme;
    public Music pick;
    public Music pickLeaves;
    public Music gemCollect;
    public Music gemSpawn;
    public Music click;
    public Sound butterflyCatch;

    public ParticleEffect harvestParticle;

    public GameScreen gameScreen;
    public HarvestScreen harvestScreen;
    public ShopScreen shopScreen;
    public SettingsScreen settingsScreen;
    public GarbageScreen garbageScreen;
    public ForeignFarmScreen foreignFarmScreen;
    public EmailBindScreen emailBindScreen;
    public TutorialScreen tutorialScreen;
    public AchievementsScreen achievementsScreen;

    /**
     * Platform code supplies the remote client. render hands every caught error to it.
     */
    public GameApplication(RemoteClient remoteClient) {
        this.remoteClient = remoteClient;
    }

    /**
     * Static access point, also used by playSound. It is valid only after create has run.
     */
    public static GameApplication get(){
        return instance;
    }

    @Override
    public void create() {
        // Stored first so that anything created below which calls get already sees this instance.
        instance = this;

        startBg = loadTexture("startBg.jpg");
        startLogo = loadTexture("startLogo.png");

        // The generator is disposed as soon as its fonts are made. The fonts themselves stay alive
        // and are registered for disposal on exit.
        FontGenerator fontGenerator = new FontGenerator("fonts/Roboto-Regular.ttf");

        // Font sizes scale with screen width: at 1080 px the normal and bold fonts are 54 and the
        // small font is 43 (1080 / 25 = 43.2, truncated). mapFont is fixed at 32 on any screen.
        normalFont = fontGenerator.getBitmapFont(Gdx.graphics.getWidth() / 20, Color.WHITE.cpy());
        addToDispose(normalFont);

        smallFont = fontGenerator.getBitmapFont(Gdx.graphics.getWidth() / 25, Color.WHITE.cpy());
        addToDispose(smallFont);

        mapFont = fontGenerator.getBitmapFont(32, Color.WHITE.cpy());
        addToDispose(mapFont);

        fontGenerator.dispose();

        fontGenerator = new FontGenerator("fonts/Roboto-Bold.ttf");

        boldFont = fontGenerator.getBitmapFont(Gdx.graphics.getWidth() / 20, Color.WHITE.cpy());
        addToDispose(boldFont);

        fontGenerator.dispose();

        pad = Gdx.graphics.getWidth() / 40;
        pad2 = Gdx.graphics.getWidth() / 100;

        // btnIconSize is 1.5 times the normal line height, truncated to int. For example, a 54.0
        // line height gives 81.
        iconSize = (int)normalFont.getLineHeight();
        smallIconSize = (int)smallFont.getLineHeight();
        btnIconSize = (int)(iconSize * 1.5f);
        btnSize = Gdx.graphics.getWidth() / 5;

        // Only the assets needed by the loading screen exist at this point. The anonymous
        // LoadingScreen delegates its loadResources step back to this object, which fills in the
        // rest.
        setCurrentScreen(new LoadingScreen() {
            @Override
            protected void loadResources() {
                GameApplication.this.loadResources();
            }
        });
    }

    private void loadResources() {

        // Settings are read here, before configureMusic runs at the end of this method, because
        // configureMusic depends on them.
        userSettings = FileUtil.loadSettings();

        // This must come first, because every loadTextureRegion and loadNinePatch call below looks
        // names up in this atlas.
        plantsAtlas = loadAtlas("plants.atlas");

        bgBox = loadTextureRegion("bgBox");
        bgBox2 = loadTextureRegion("bgBox2");
        ruby = loadTextureRegion("ruby");
        coin = loadTextureRegion("coin");
        leaf = loadTextureRegion("leaf");
        leafGos = loadTextureRegion("leaf_gos");
        star = loadTextureRegion("star");
        energy = loadTextureRegion("energy");
        settings = loadTextureRegion("settings");
        dialogBg = loadTextureRegion("dialog_bg");
        gemBorder = loadTextureRegion("gemBorder");
        gemBg = loadTextureRegion("gemBg");
        clock = loadTextureRegion("clock");
        whiteBox = loadTextureRegion("whiteBox");
        circleDark = loadTextureRegion("circleDark");
        circleLight = loadTextureRegion("circleLight");
        buttonFrame = loadTextureRegion("buttonFrame");
        buttonFrameDisabled = loadTextureRegion("buttonFrameDisabled");
        buttonFrameYellow = loadTextureRegion("buttonFrameYellow");

        fruitCircle = loadTextureRegion("fruitCircle");
        numberBoard = loadTextureRegion("numberBoard");

        background1 = loadTexture("background1.jpg");
        background2 = loadTexture("background2.jpg");
        background3 = loadTexture("background3.jpg");

        home = loadTextureRegion("home");
        plus = loadTextureRegion("plus");
        minus = loadTextureRegion("minus");
        delete = loadTextureRegion("delete");
        accept = loadTextureRegion("accept");

        radioEmpty = loadTextureRegion("radio_empty");
        radioGem = loadTextureRegion("radio_gem");
        melodyOn = loadTextureRegion("melody_on");
        melodyOff = loadTextureRegion("melody_off");
        soundOn = loadTextureRegion("sound_on");
        soundOff = loadTextureRegion("sound_off");

        good = loadTextureRegion("good");
        great = loadTextureRegion("great");
        perfect = loadTextureRegion("perfect");
        starEmpty = loadTextureRegion("star_empty");
        starFull = loadTextureRegion("star_full");
        medal = loadTextureRegion("medal");

        // Region names ach0 through ach9 follow the array index.
        for (int i = 0; i < ach.length; i++) {
            ach[i] = loadTextureRegion("ach" + i);
        }

        cup = loadTextureRegion("cup");
        // play and playRooster come from standalone files rather than the atlas, and each is
        // wrapped as a region covering the whole texture.
        play = new TextureRegion(loadTexture("play.png"));
        playRooster = new TextureRegion(loadTexture("playRooster.png"));

        // An unscaled nine-patch with fixed borders of 45 px left and right and 40 px top and
        // bottom, in texture pixels.
        numberBoardNinePatch = new NinePatch(numberBoard, 45, 45, 40, 40);

        // Scale factor for the button nine-patches. A screen density of 3.0 gives k of about 0.67,
        // which shrinks their borders, while a density of 4.5 leaves them at source size.
        float k = Gdx.graphics.getDensity() / 4.5f;

        buttonSquare = loadNinePatch("button_square", 50, 50, 50, 50, k);
        buttonSquareTouched = loadNinePatch("button_square_touched", 50, 50, 50, 50, k);
        buttonSquareDisabled = loadNinePatch("button_square_disabled", 50, 50, 50, 50, k);
        buttonSquareDisabledTouched = loadNinePatch("button_square_disabled_touched", 50, 50, 50, 50, k);

        buttonLong = loadNinePatch("button_long", 50, 50, 50, 50, k);
        buttonLongTouched = loadNinePatch("button_long_touched", 50, 50, 50, 50, k);
        buttonLongDisabled = loadNinePatch("button_long_disabled", 50, 50, 50, 50, k);
        buttonLongDisabledTouched = loadNinePatch("button_long_disabled_touched", 50, 50, 50, 50, k);

        buttonRound = loadNinePatch("button_round", 100, 100, 100, 100, k);
        buttonRoundTouched = loadNinePatch("button_round_touched", 100, 100, 100, 100, k);
        buttonRoundDisabled = loadNinePatch("button_round_disabled", 100, 100, 100, 100, k);
        buttonRoundDisabledTouched = loadNinePatch("button_round_disabled_touched", 100, 100, 100, 100, k);

        footerBg = loadNinePatch("footer_bg", 200, 200, 130, 130, k);

        explosion = loadAnimation(loadTextureRegion("explosion"), 4, 2, 0.06f);

        smoke = loadAnimation(loadTextureRegion("smoke"), 4, 2, 0.06f);

        // Created as a raw array, since Java cannot directly create a generic array of
        // Animation<TextureRegion>.
        butterfly = new Animation[14];

        for (int i = 0; i < butterfly.length; i++) {
            // Each butterfly sheet is a single row of six frames. File numbers start at 1 while
            // the index starts at 0.
            butterfly[i] = loadAnimation(new TextureRegion(loadTexture("butterfly_" + (i + 1) + ".png")), 6, 1, 0.07f);
        }

        // Flamingo frames are separate files numbered 000 to 019 through expandNumber and are
        // played at 0.12 s each, so one cycle lasts 2.4 s.
        TextureRegion[] frames = new TextureRegion[20];

        for (int i = 0; i < frames.length; i++) {
            String name = "flamingo/__flamingo_two_legs_walk_neck_up_" + expandNumber(i) + ".png";
            frames[i] = new TextureRegion(loadTexture(name));
        }

        flamingoWalk = new Animation<TextureRegion>(0.12f, frames);

        // Sheets are cut into grids of columns by rows: boar 4 by 3 gives 12 frames, tractor 5 by
        // 4 gives 20, and rooster 5 by 3 gives 15.
        boarWalk = loadAnimation(new TextureRegion(loadTexture("boar_walk.png")), 4, 3, 0.15f);
        tractorMoving = loadAnimation(new TextureRegion(loadTexture("tractor_moving.png")), 5, 4, 0.1f);
        roosterWalk = loadAnimation(new TextureRegion(loadTexture("rooster_walk.png")), 5, 3, 0.08f);

        // These effects are loaded as Music objects, each set to volume 0.3 by loadMusic.
        // butterflyCatch alone is a Sound.
        theme = loadMusic("sound/theme.mp3");
        click = loadMusic("sound/click.mp3");
        pick = loadMusic("sound/pick.mp3");
        pickLeaves = loadMusic("sound/pick_leaves.mp3");
        gemCollect = loadMusic("sound/gem_collect.mp3");
        gemSpawn = loadMusic("sound/gem_spawn.mp3");

        butterflyCatch = loadSound("sound/butterfly_catch.mp3");

        harvestParticle = new ParticleEffect();
        // The second handle is the directory where the images named in the effect file are looked
        // up.
        harvestParticle.load(Gdx.files.internal("particles/particle1.pe"), Gdx.files.internal("particles"));

        // Screens are built last, so every asset field a screen reads is already set when that
        // screen is constructed.
        gameScreen = new GameScreen();
        harvestScreen = new HarvestScreen();
        shopScreen = new ShopScreen();
        settingsScreen = new SettingsScreen();
        garbageScreen = new GarbageScreen();
        foreignFarmScreen = new ForeignFarmScreen();
        emailBindScreen = new EmailBindScreen();
        tutorialScreen = new TutorialScreen();
        achievementsScreen = new AchievementsScreen();

        configureMusic();

        // Set last, so a true value means every field above is ready.
        initialized = true;
    }

    @Override
    public void render() {
        try {
            Gdx.gl.glClearColor(0.1f, 0.3f, 0.1f, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            // Raw delta time is the unsmoothed time since the previous frame. act runs before draw
            // so the frame shows the updated state.
            currentScreen.act(Gdx.graphics.getRawDeltaTime());
            currentScreen.draw();
        } catch (Throwable t) {
            remoteClient.reportError("Render error", t);
        }
    }

    @Override
    public void dispose() {
        // Frees every registered resource. Screens and the particle effect are not in the set, so
        // they are not freed here.
        for (Disposable d : toDispose) {
            d.dispose();
        }
    }

    /**
     * A null screen is ignored and leaves the current screen unchanged. A new screen is marked
     * dirty and becomes the input processor.
     */
    public void setCurrentScreen(BaseScreen screen) {
        if (screen != null) {
            currentScreen = screen;
            currentScreen.markAsDirty();

            Gdx.input.setInputProcessor(currentScreen);
        }
    }

    public void openShop() {
        // The current screen is recorded first so that going back from the shop returns to the
        // screen it was opened from.
        shopScreen.setBackScreen(currentScreen);
        setCurrentScreen(shopScreen);
    }

    /**
     * Forwards a model change only to the screen on display. Other screens are not notified here.
     */
    public void modelUpdated() {
        currentScreen.modelUpdated();
    }

    /**
     * The style color stays white, and the requested color is applied as the label's tint. Both
     * are copies, so later changes to the label never alter the shared constant colors.
     */
    public Label createLabel(String text, BitmapFont font, Color color){
        Label label = new Label(text, new Label.LabelStyle(font, Color.WHITE.cpy()));
        label.setColor(color.cpy());
        return label;
    }

    /**
     * These overloads fall back to normalFont and GameConfig.DEFAULT_TEXT_COLOR for whatever is
     * not given.
     */
    public Label createLabel(String text, BitmapFont font){
        return createLabel(text, font, GameConfig.DEFAULT_TEXT_COLOR);
    }

    public Label createLabel(String text, Color color){
        return createLabel(text, normalFont, color);
    }

    public Label createLabel(String text){
        return createLabel(text, normalFont);
    }

    /**
     * Returns true when the back press was consumed. The current screen handles it first. On
     * gameScreen an unhandled press returns false, leaving it unhandled. On any other screen the
     * app moves to that screen's back screen, or to gameScreen when none is set.
     */
    public boolean systemBackPressed() {
        if (currentScreen.processBackButtonPressed()) {
            return true;
        }

        if (currentScreen == gameScreen) {
            return false;
        }

        BaseScreen backScreen = currentScreen.getBackScreen();

        if (backScreen != null) {
            setCurrentScreen(backScreen);
        }
        else {
            setCurrentScreen(gameScreen);
        }

        return true;
    }

    public TextureRegion getAchievementTexture(int index) {
        // The index is clamped, so -3 gives ach[0] and 12 gives ach[9].
        return ach[Math.max(0, Math.min(ach.length - 1, index))];
    }

    /**
     * Out-of-range numbers are clamped, so 0 or a negative number gives plant 1, and anything
     * above GameConfig.PLANTS_COUNT gives the last plant. Must only be called after loadResources
     * has loaded plantsAtlas.
     */
    public TextureRegion getPlantTexture(int i) {
        // plant regions in the atlas are named "1".."81"
        i = Math.max(1, Math.min(i, GameConfig.PLANTS_COUNT));

        TextureRegion texture = plantTextures.get(i);

        // Only found regions are cached. A missing name is therefore looked up again on every
        // call, and null is returned.
        if(texture == null){
            texture = plantsAtlas.findRegion(String.valueOf(i));
            if(texture != null){
                plantTextures.put(i, texture);
            }
        }

        return texture;
    }

    private TextureAtlas loadAtlas(String fileName) {

        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal(fileName));

        // Linear filtering on every atlas page smooths regions drawn at scaled sizes.
        for (Texture texture : atlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        addToDispose(atlas);

        return atlas;
    }

    /**
     * Multiplies the border sizes by k in both directions, after the unscaled nine-patch is built.
     */
    private NinePatch loadNinePatch(String key, int left, int right, int top, int bottom, float k) {
        NinePatch ninePatch = loadNinePatch(key, left, right, top, bottom);
        ninePatch.scale(k, k);
        return ninePatch;
    }

    private NinePatch loadNinePatch(String key, int left, int right, int top, int bottom) {
        return new NinePatch(loadTextureRegion(key), left, right, top, bottom);
    }

    /**
     * Returns null for an unknown name, as TextureAtlas.findRegion does. Callers store that result
     * as it is.
     */
    private TextureRegion loadTextureRegion(String key) {
        return plantsAtlas.findRegion(key);
    }

    private Texture loadTexture(String path) {

        // Each standalone texture is registered for disposal, so callers need not free it.
        Texture texture = new Texture(Gdx.files.internal(path));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        addToDispose(texture);

        return texture;
    }

    private Animation<TextureRegion> loadAnimation(TextureRegion region, int countX, int countY, float frameDuration) {
        // Integer.MAX_VALUE as count means every cell of the grid is used.
        return loadAnimation(region, countX, countY, frameDuration, Integer.MAX_VALUE);
    }

    /**
     * Cells are read row by row, left to right, and at most count are taken. Cell size uses
     * integer division, so a 1000 px row split into 6 gives 166 px cells and the remainder is
     * ignored.
     */
    private Animation<TextureRegion> loadAnimation(TextureRegion region, int countX, int countY, float frameDuration, int count) {
        // split returns rows first, so frames[i][j] is row i, column j.
        TextureRegion[][] frames = region.split(region.getRegionWidth() / countX, region.getRegionHeight() / countY);

        // The array is sized to the cells actually taken. For example, count 5 on a 4 by 2 grid
        // gives 5 frames, and the loop stops partway through the second row.
        TextureRegion[] keyFrames = new TextureRegion[Math.min(count, countX * countY)];
        int k = 0;

        for (int i = 0; i < countY; i++) {
            if (k >= count) {
                break;
            }

            for (int j = 0; j < countX; j++) {
                if (k >= count) {
                    break;
                }

                keyFrames[k++] = frames[i][j];
            }
        }

        return new Animation<TextureRegion>(frameDuration, keyFrames);
    }

    private Music loadMusic(String path){
        Music music = Gdx.audio.newMusic(Gdx.files.internal(path));
        // Every Music starts at volume 0.3. configureMusic later lowers the theme to 0.1 when
        // music is on.
        music.setVolume(0.3f);

        toDispose.add(music);

        return music;
    }

    private Sound loadSound(String path){
        Sound sound = Gdx.audio.newSound(Gdx.files.internal(path));
        toDispose.add(sound);

        return sound;
    }

    public void configureMusic() {
        // With music on, the theme loops at volume 0.1. Otherwise it is stopped.
        if (userSettings.musicOn) {
            theme.setLooping(true);
            theme.setVolume(0.1f);
            theme.play();
        }
        else {
            theme.stop();
        }
    }

    /**
     * Plays only while the sound setting is on. Settings are read through the singleton, so
     * loadResources must have run first.
     */
    public void playSound(Music music) {
        if (GameApplication.get().userSettings.soundOn) {
            music.play();
        }
    }

    public void playSound(Sound sound) {
        if (GameApplication.get().userSettings.soundOn) {
            sound.play();
        }
    }

    void addToDispose(Disposable disposable) {
        toDispose.add(disposable);
    }

    /**
     * Left-pads with zeros to at least three digits: 7 becomes 007, 19 becomes 019, and 1234 stays
     * 1234.
     */
    private String expandNumber(int n) {
        String s = String.valueOf(n);
        while (s.length() < 3) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Valid steps are the TutorialTask types. Any other step returns an empty string.
     */
    public String translateTutorial(int step) {
        // Each case maps one TutorialTask constant to the TranslateWord of the same name.
        switch (step) {
            case TutorialTask.HARVEST_SELF_FIELD:
                return TranslateWord.TUTORIAL_HARVEST_SELF_FIELD.translate();
            case TutorialTask.UPGRADE_FIELD:
                return TranslateWord.TUTORIAL_UPGRADE_FIELD.translate();
            case TutorialTask.EXCHANGE_RUBY_TO_COINS:
                return TranslateWord.TUTORIAL_EXCHANGE_RUBY_TO_COINS.translate();
            case TutorialTask.COLLECT_FLOWERBED_RUBIES:
                return TranslateWord.TUTORIAL_COLLECT_FLOWERBED_RUBIES.translate();
            case TutorialTask.BUY_ENERGY:
                return TranslateWord.TUTORIAL_BUY_ENERGY.translate();
            case TutorialTask.HELP_NEIGHBOR:
                return TranslateWord.TUTORIAL_HELP_NEIGHBOR.translate();
            case TutorialTask.COMPLETE_QUEST:
                return TranslateWord.TUTORIAL_COMPLETE_QUEST.translate();
            case TutorialTask.BUY_RUBIES:
                return TranslateWord.TUTORIAL_BUY_RUBIES.translate();
            case TutorialTask.CATCH_BUTTERFLY:
                return TranslateWord.TUTORIAL_CATCH_BUTTERFLY.translate();
            case TutorialTask.JOIN_GUILD:
                return TranslateWord.TUTORIAL_JOIN_GUILD.translate();
            case TutorialTask.ACTIVATE_SCARECROW:
                return TranslateWord.TUTORIAL_ACTIVATE_SCARECROW.translate();
            case TutorialTask.ACTIVATE_HYDROPONICS:
                return TranslateWord.TUTORIAL_ACTIVATE_HYDROPONICS.translate();
            case TutorialTask.SETUP_FEE:
                return TranslateWord.TUTORIAL_SETUP_FEE.translate();
        }
        return "";
    }
}
