/*
 * Runs one level. init reads the level number from DataStore, builds a solid-cell grid from tile
 * layer 0 plus any walls, and creates the player and the map objects by name, some of them through
 * reflection. Each update moves the player and every listed sprite, pushes them out of solid
 * tiles, and then resolves contacts with the player. Removals asked for during that pass are
 * queued and applied once at its end, so no list changes while it is being walked. render draws
 * world objects through the camera, then the HUD and controls in screen space. saveState and
 * loadState carry a level across a Bundle, and loadState needs init to have run first.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * One level being played: the tile map, the player and every object read from the map's object
 * list, tile collision and contact between them, the HUD and the controls. GameScene owns it and
 * draws the paused, level complete and game over windows when told to.
 */
public class Game {
	/**
	 * ObjectsSheet names indexed by GameDataHelper.PlayerData.SPELL_FIRE, SPELL_SNOW and
	 * SPELL_POISON.
	 */
	public static final String[] PROJECTILE_TEXTURES = {
		"fire_projectile.png", "snow_projectile.png", "poison_projectile.png"
	};
	/**
	 * Edge of one map cell in world units. Rect coordinates become rows and columns by division by
	 * this.
	 */
	public static final int TILE_SIZE = 45;
	/**
	 * Tilt read off the device's y axis, in m/s^2: below the first value the player stands, then
	 * walks slow, medium and, from the last value on, fast.
	 */
	public static final float[] TILT_STEPS = { 1.5f, 3.5f, 5.5f };
	public static final int SMOKE_COUNT = 8;
	public static final int SPARK_COUNT = 5;
	public static final int ROCK_COUNT = 3;
	/**
	 * Levels 1 to 5 form world 0, 6 to 10 world 1, and so on. This picks the background and
	 * decides when the new-area message is raised.
	 */
	public static final int LEVELS_PER_WORLD = 5;

	/**
	 * Prefix of every Bundle key that saveState writes, as in GameLevel or GameEnemy0.
	 */
	private static final String KEY = "Game";
	private static final String[] WORLD_BACKGROUNDS = {
		"background_plains.png", "background_desert.png", "background_hills.png"
	};

	private GameScene scene;
	private int levelNumber;
	private LevelSelectScene.World world;
	private int totalRows, totalColumns;
	/**
	 * Indexed as solid[row][column] and rebuilt by setSolid from layer and walls. It is read only
	 * through isSolid.
	 */
	private boolean[][] solid;
	/**
	 * Tile ids of map layer 0, where -1 marks an empty cell.
	 */
	private int[][] layer;
	private Camera camera = new Camera();
	private ParticleManager particles = new ParticleManager();

	private Player player;
	private ArrayList<Enemy> enemies = new ArrayList<Enemy>();
	private ArrayList<Item> items = new ArrayList<Item>();
	private ArrayList<Projectile> projectiles = new ArrayList<Projectile>();
	private ArrayList<Rock> rocks = new ArrayList<Rock>();
	private ArrayList<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
	private ArrayList<GraphicObject> walls = new ArrayList<GraphicObject>();
	/**
	 * Objects queued for removal during update. removeObjects empties it.
	 */
	private ArrayList<Object> removed = new ArrayList<Object>();
	/**
	 * Null until a checkpoint is touched. It is saved as its index in checkpoints.
	 */
	private Checkpoint lastCheckpoint;

	private boolean paused, gameOver, levelComplete;
	/**
	 * Time summed since the player died, in the same units as update's dt.
	 */
	private double deadTimer;

	private GraphicObject[] hearts = new GraphicObject[Player.HIT_POINTS_CAP];
	private GraphicObject[] orbs = new GraphicObject[Player.MAGIC_POINTS_CAP];
	private GraphicObject[] crystals = new GraphicObject[3];
	private GraphicObject coinIcon = new GraphicObject();
	private NumberSprite coinsSprite = new NumberSprite();
	private GraphicObject spellIcon = new GraphicObject();

	private DPad dPad = new DPad();
	private GameButton jumpButton = new GameButton();
	private GameButton attackButton = new GameButton();
	private GameButton castButton = new GameButton();
	private GameButton changeSpellButton = new GameButton();
	private GameButton pauseButton = new GameButton();
	/**
	 * Read from settings in init. When false, the d-pad is neither handled nor drawn, but the
	 * buttons still are.
	 */
	private boolean touchControls;

	public Game(GameScene scene) {
		this.scene = scene;
		// Each icon sits 20 units right of the one before, so heart 0 is at x 20 and heart 3 at x
		// 80. Orbs take the row 22 units below.
		for (int i = 0; i < hearts.length; i++) {
			hearts[i] = hudIcon(20 + 20 * i, 20);
			orbs[i] = hudIcon(20 + 20 * i, 42);
		}
		for (int i = 0; i < 3; i++)
			crystals[i] = hudIcon(200 + 25 * i, 20);
		coinIcon.setTranslate(290, 20);
		coinIcon.setScale(18, 18);
		coinsSprite.setDigitScale(13, 18);
		coinsSprite.setFirstDigitLocation(310, 20);
		spellIcon.setTranslate(225, 45);
		spellIcon.setScale(24, 24);

		dPad.setTranslate(65, 255);
		dPad.setRadius(55);
		dPad.setHandler(DPad.DPAD_LEFT, walkHandler(Player.ACTION_LEFT));
		dPad.setHandler(DPad.DPAD_RIGHT, walkHandler(Player.ACTION_RIGHT));

		initControl(jumpButton, 350, 275, Player.ACTION_JUMP);
		initControl(attackButton, 430, 255, Player.ACTION_ATTACK);
		initControl(castButton, 430, 185, Player.ACTION_CAST);
		initControl(changeSpellButton, 360, 200, Player.ACTION_CHANGE_SPELL);
		pauseButton.setTranslate(400, 30);
		pauseButton.setScale(40, 40);
		// Pausing happens on release, not on press.
		pauseButton.setHandler(new GameButton.ButtonHandler() {
			public void onButtonDown() { }
			public void onButtonUp() {
				setPaused(true);
			}
		});
	}

	private static GraphicObject hudIcon(float x, float y) {
		GraphicObject icon = new GraphicObject();
		icon.setTranslate(x, y);
		icon.setScale(18, 18);
		return icon;
	}

	/**
	 * D-pad walking always uses the fast speed. Releasing clears only the action this handler set.
	 */
	private DPad.Handler walkHandler(final int action) {
		return new DPad.Handler() {
			public void onDown() {
				player.setWalkSpeed(Player.WALK_SPEED_FAST);
				player.setAction(action, true);
			}
			public void onUp() {
				player.setAction(action, false);
			}
		};
	}

	private void initControl(GameButton button, float x, float y, final int action) {
		button.setTranslate(x, y);
		button.setScale(55, 55);
		button.disableClickSound();
		// Only the press is passed to the player. The release does nothing here.
		button.setHandler(new GameButton.ButtonHandler() {
			public void onButtonDown() {
				player.setAction(action, true);
			}
			public void onButtonUp() { }
		});
	}

	/**
	 * Loads the level whose 1-based number LevelButton put under "LevelNumber" in the DataStore
	 * bundle, and builds every object its map names.
	 */
	public void init() {
		// Level numbers are 1-based. Index levelNumber - 1 picks the raw map, and division by
		// LEVELS_PER_WORLD picks the background: level 7 gives (7 - 1) / 5 = 1, the desert.
		levelNumber = DataStore.getInstance().getBundle().getInt("LevelNumber", 1);
		touchControls = GameDataHelper.getInstance().getSettingsData().settings[GameDataHelper.SettingsData.SETTINGS_CONTROL]
				== SettingsScene.CONTROL_TOUCH;
		// restart also goes through init, so every flag and list is reset before the map is read
		// again.
		paused = gameOver = levelComplete = false;
		deadTimer = 0;
		lastCheckpoint = null;
		enemies.clear();
		items.clear();
		projectiles.clear();
		rocks.clear();
		checkpoints.clear();
		walls.clear();
		removed.clear();

		world = new LevelSelectScene.World();
		world.setBackgroundKey(WORLD_BACKGROUNDS[(levelNumber - 1) / LEVELS_PER_WORLD]);
		world.init(GameDataHelper.LEVEL_RAWS[levelNumber - 1]);
		TMXLoader loader = world.getLoader();
		totalRows = loader.getTotalRows();
		totalColumns = loader.getTotalColumns();
		layer = loader.getTileData()[0];
		solid = new boolean[totalRows][totalColumns];
		// Passing the whole map with wall false copies layer 0, so a cell is solid exactly when
		// its tile id is not -1.
		setSolid(new Rect(0, 0, totalColumns * TILE_SIZE, totalRows * TILE_SIZE), false);
		camera.setBounds(0, 0, totalColumns * TILE_SIZE, totalRows * TILE_SIZE);

		// The player exists before the object list is read, because the "player" entry only places
		// and inits it.
		player = new Player(this);
		for (TMXLoader.ObjectData data : loader.getObjectDataList())
			addMapObject(data);
		// The bars read the player's values, so they are filled only after the player entry has
		// set it up.
		updateHealthBar();
		updateMagicBar();
		updateCrystalsCollected();
		camera.setLookAt(player.getTranslate().x, player.getTranslate().y);
		playBGM(GameView.BGM_PLAINS);
	}

	private void addMapObject(TMXLoader.ObjectData data) {
		// Map objects give a top-left corner, and sprites are placed at the box centre, so x 40
		// with width 40 gives 60.
		float x = data.x + data.width / 2, y = data.y + data.height / 2;
		String name = data.name;
		if (name.equals("player")) {
			player.setTranslate(x, y);
			player.init();
		} else if (name.equals("checkpoint")) {
			Checkpoint checkpoint = new Checkpoint(this);
			checkpoint.setTranslate(x, y);
			checkpoint.init();
			checkpoints.add(checkpoint);
		} else if (name.equals("wall")) {
			GraphicObject wall = new GraphicObject();
			wall.setTranslate(x, y);
			wall.setScale(data.width, data.height);
			walls.add(wall);
			setSolid(wall.getRect(), true);
		} else {
			GameSprite sprite = createSprite(name);
			sprite.setTranslate(x, y);
			if (sprite instanceof Crystal) {
				// The last character is read as a digit: crystal2 gives type 2 and the texture
				// crystal2.png.
				int type = name.charAt(name.length() - 1) - '0';
				((Crystal) sprite).setType(type);
				((Crystal) sprite).setTextureKey("crystal" + type + ".png");
			} else if (sprite instanceof BigCrystal) {
				((BigCrystal) sprite).setTextureKey("big_crystal.png");
			}
			sprite.init();
			// Every other map sprite must be an Item, or the cast throws ClassCastException.
			if (sprite instanceof Enemy)
				enemies.add((Enemy) sprite);
			else
				items.add((Item) sprite);
		}
	}

	/**
	 * Map object names: the enemy and item class names in lower case with underscores, a crystal
	 * with its index (crystal0 to crystal2).
	 */
	private GameSprite createSprite(String name) {
		if (name.startsWith("crystal"))
			return new Crystal(this);
		// Each underscore-separated part is capitalised and appended, so red_potion becomes the
		// package name plus .RedPotion. An empty part, as from a doubled underscore, makes
		// charAt(0) throw.
		StringBuilder className = new StringBuilder(Game.class.getPackage().getName()).append('.');
		for (String part : name.split("_"))
			className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		return newSprite(className.toString());
	}

	private GameSprite newSprite(String className) {
		try {
			// The class needs a public constructor that takes a Game. Any reflection failure,
			// including an unknown name, becomes an IllegalArgumentException. loadList reuses this
			// with saved class names.
			return (GameSprite) Class.forName(className).getConstructor(Game.class).newInstance(this);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unknown map object " + className, e);
		}
	}

	/**
	 * Tiles of layer 0 are solid, and so is the area under a wall.
	 */
	private void setSolid(Rect area, boolean wall) {
		// Rows run from top / 45 through (bottom - 1) / 45, clamped to the map. A wall from x 90
		// to 135 covers column 2 only, since (135 - 1) / 45 is 2. With wall false, a cell falls
		// back to its tile.
		for (int i = Math.max(0, area.top / TILE_SIZE); i < Math.min(totalRows, (area.bottom - 1) / TILE_SIZE + 1); i++)
			for (int j = Math.max(0, area.left / TILE_SIZE); j < Math.min(totalColumns, (area.right - 1) / TILE_SIZE + 1); j++)
				solid[i][j] = wall || layer[i][j] != -1;
	}

	/**
	 * Outside the map, the columns left and right are solid and the rows above and below are
	 * open, so sprites can fall out of the bottom.
	 */
	private boolean isSolid(int row, int column) {
		if (column < 0 || column >= totalColumns)
			return true;
		if (row < 0 || row >= totalRows)
			return false;
		return solid[row][column];
	}

	public boolean pointInUnwalkable(float x, float y) {
		// Math.floor keeps negative positions outside the map: x -1 gives column -1, which isSolid
		// reports as solid.
		return isSolid((int) Math.floor(y / TILE_SIZE), (int) Math.floor(x / TILE_SIZE));
	}

	/**
	 * Pushes the sprite's collide rect out of every solid tile it overlaps, along the shorter
	 * overlap through an open side of that tile, then sets walkables for the four sides.
	 */
	private void collideTiles(GameSprite sprite) {
		Rect r = sprite.getCollideRect();
		// A rect whose top lies below the last row has left the map entirely. The sprite is told,
		// and its walkables keep their old values.
		if (r.top >= totalRows * TILE_SIZE) {
			sprite.onFallDown();
			return;
		}
		// floorDiv rounds down, so a rect that reaches above the map checks row -1, which isSolid
		// treats as open.
		for (int i = Math.floorDiv(r.top, TILE_SIZE); i <= Math.floorDiv(r.bottom - 1, TILE_SIZE); i++) {
			for (int j = Math.floorDiv(r.left, TILE_SIZE); j <= Math.floorDiv(r.right - 1, TILE_SIZE); j++) {
				if (!isSolid(i, j))
					continue;
				int left = j * TILE_SIZE, top = i * TILE_SIZE;
				int overlapX = Math.min(r.right, left + TILE_SIZE) - Math.max(r.left, left);
				int overlapY = Math.min(r.bottom, top + TILE_SIZE) - Math.max(r.top, top);
				if (overlapX <= 0 || overlapY <= 0)
					continue;
				// side and end name the half of the tile that the rect's centre lies in. A push
				// goes back toward that half, and only if the neighbouring cell on that side is
				// open. When neither neighbour is open, the overlap is left as it is.
				int side = r.centerX() < left + TILE_SIZE / 2 ? GameSprite.WALKABLE_LEFT : GameSprite.WALKABLE_RIGHT;
				int end = r.centerY() < top + TILE_SIZE / 2 ? GameSprite.WALKABLE_TOP : GameSprite.WALKABLE_DOWN;
				boolean horizontal = !isSolid(i, side == GameSprite.WALKABLE_LEFT ? j - 1 : j + 1);
				boolean vertical = !isSolid(end == GameSprite.WALKABLE_TOP ? i - 1 : i + 1, j);
				// Example: a rect from x 40 to 60 and y 0 to 40 meets a solid tile at row 0,
				// column 1 (x 45 to 90). It overlaps 15 across and 40 down, and its centre x of 50
				// is left of 45 + 22 = 67. If column 0 is open, the rect moves 15 left. The
				// vertical push is used instead when the side neighbour is blocked or when
				// overlapY is not larger.
				if (horizontal && (!vertical || overlapX < overlapY)) {
					int dx = side == GameSprite.WALKABLE_LEFT ? -overlapX : overlapX;
					sprite.alignSpriteUsingCollideRectPosition(r.centerX() + dx, r.centerY());
					// onCollideTile gets the side of the sprite that hit, which is the opposite of
					// side.
					sprite.onCollideTile(side == GameSprite.WALKABLE_LEFT ? GameSprite.WALKABLE_RIGHT : GameSprite.WALKABLE_LEFT, j);
				} else if (vertical) {
					int dy = end == GameSprite.WALKABLE_TOP ? -overlapY : overlapY;
					sprite.alignSpriteUsingCollideRectPosition(r.centerX(), r.centerY() + dy);
					Vector2 velocity = sprite.getVelocity();
					// The row index grows with y. So dy < 0 lifts the sprite onto a floor and
					// clears a downward speed, while dy > 0 drops it from a ceiling and clears an
					// upward speed. Horizontal speed is kept.
					if (dy < 0 ? velocity.y > 0 : velocity.y < 0)
						sprite.setVelocity(velocity.x, 0);
					sprite.onCollideTile(end == GameSprite.WALKABLE_TOP ? GameSprite.WALKABLE_DOWN : GameSprite.WALKABLE_TOP, j);
				}
			}
		}
		// Each test strip lies one unit outside an edge of the rect. walkables for a side is
		// therefore false whenever the sprite sits flush against a solid cell on that side.
		sprite.walkables[GameSprite.WALKABLE_LEFT] = !edgeTouchesSolid(r.left - 1, r.top, r.left - 1, r.bottom - 1);
		sprite.walkables[GameSprite.WALKABLE_RIGHT] = !edgeTouchesSolid(r.right, r.top, r.right, r.bottom - 1);
		sprite.walkables[GameSprite.WALKABLE_TOP] = !edgeTouchesSolid(r.left, r.top - 1, r.right - 1, r.top - 1);
		sprite.walkables[GameSprite.WALKABLE_DOWN] = !edgeTouchesSolid(r.left, r.bottom, r.right - 1, r.bottom);
	}

	private boolean edgeTouchesSolid(int x1, int y1, int x2, int y2) {
		for (int i = Math.floorDiv(y1, TILE_SIZE); i <= Math.floorDiv(y2, TILE_SIZE); i++)
			for (int j = Math.floorDiv(x1, TILE_SIZE); j <= Math.floorDiv(x2, TILE_SIZE); j++)
				if (isSolid(i, j))
					return true;
		return false;
	}

	public void update(double dt) {
		if (paused || gameOver || levelComplete)
			return;
		// The player is tile-collided only while alive. A dead player is neither pushed nor
		// checked for falling out.
		player.update(dt);
		if (!player.isDead())
			collideTiles(player);
		// size() is read again on every pass, so a sprite added during the loop is also updated
		// this frame.
		for (int i = 0; i < enemies.size(); i++)
			updateSprite(enemies.get(i), dt);
		for (int i = 0; i < items.size(); i++)
			updateSprite(items.get(i), dt);
		for (int i = 0; i < projectiles.size(); i++)
			updateSprite(projectiles.get(i), dt);
		for (int i = 0; i < rocks.size(); i++)
			updateSprite(rocks.get(i), dt);
		particles.update(dt);

		// Contacts are checked only for a living player, after every sprite has moved.
		if (!player.isDead()) {
			Rect playerRect = player.getCollideRect();
			for (int i = 0; i < enemies.size(); i++)
				enemies.get(i).onCollidePlayer(player);
			for (int i = 0; i < projectiles.size(); i++) {
				Projectile projectile = projectiles.get(i);
				projectile.onCollidePlayer(player);
				// Only the player's projectiles are tested against enemies. The removed check
				// stops a projectile already queued for removal from reaching a further enemy.
				if (projectile.getSpawner() != Projectile.SPAWNER_PLAYER)
					continue;
				for (int j = 0; j < enemies.size(); j++) {
					if (!removed.contains(projectile) && Rect.intersects(projectile.getCollideRect(), enemies.get(j).getCollideRect()))
						projectile.onCollideEnemy(enemies.get(j));
				}
			}
			for (int i = 0; i < rocks.size(); i++)
				rocks.get(i).onCollidePlayer(player);
			for (int i = 0; i < items.size(); i++) {
				Item item = items.get(i);
				if (!removed.contains(item) && Rect.intersects(item.getCollideRect(), playerRect))
					item.onCollidePlayer(player);
			}
			// Only checkpoints not yet activated count. Touching one records it as lastCheckpoint,
			// so the last one touched wins.
			for (Checkpoint checkpoint : checkpoints) {
				if (!checkpoint.isActivated() && Rect.intersects(checkpoint.getRect(), playerRect)) {
					checkpoint.onCollidePlayer(player);
					lastCheckpoint = checkpoint;
				}
			}
		}
		// Queued removals run after every list walk, so no loop above sees a list shrink.
		removeObjects();

		Vector2 location = player.getTranslate();
		camera.setLookAt(location.x, location.y);
		// The game over window waits until deadTimer reaches SMOKE_TIME. Once gameOver is set, the
		// early return stops both the timer and all movement.
		if (player.isDead() && !gameOver) {
			deadTimer += dt;
			if (deadTimer >= ParticleManager.SMOKE_TIME) {
				gameOver = true;
				scene.showGameOverWindow();
			}
		}
	}

	private void updateSprite(GameSprite sprite, double dt) {
		// A sprite queued earlier this frame is neither moved nor collided.
		if (removed.contains(sprite))
			return;
		sprite.update(dt);
		collideTiles(sprite);
	}

	private void remove(Object object) {
		if (!removed.contains(object))
			removed.add(object);
	}

	/**
	 * Removal is only recorded while the lists are walked and carried out here, once per object.
	 */
	private void removeObjects() {
		for (int i = 0; i < removed.size(); i++) {
			Object object = removed.get(i);
			// Only enemies get onRemove, and only when the object really was in enemies. The other
			// remove calls just return false on lists that do not hold it.
			if (enemies.remove(object))
				((Enemy) object).onRemove();
			items.remove(object);
			projectiles.remove(object);
			rocks.remove(object);
		}
		removed.clear();
	}

	public void removeEnemy(Enemy enemy) {
		remove(enemy);
	}

	public void removeItem(Item item) {
		remove(item);
	}

	public void removeProjectile(Projectile projectile) {
		remove(projectile);
	}

	public void removeRock(Rock rock) {
		remove(rock);
	}

	/**
	 * direction multiplies SPEED_X, so its sign sets the heading. Gravity is zeroed after init and
	 * the vertical speed is 0, so the projectile flies level.
	 */
	public void addProjectile(int type, float x, float y, int direction, int spawner) {
		Projectile projectile = new Projectile(this);
		projectile.setType(type);
		projectile.setSpawner(spawner);
		projectile.setTranslate(x, y);
		projectile.init();
		projectile.setDirection(direction);
		projectile.setGravity(0, 0);
		projectile.setVelocity(direction * Projectile.SPEED_X, 0);
		projectiles.add(projectile);
	}

	/**
	 * type 0 is a red, 1 a blue and 2 a yellow potion.
	 */
	public void addPotion(int type, float x, float y) {
		// Any type other than 0 or 1 gives a yellow potion.
		Item potion = type == 0 ? new RedPotion(this) : type == 1 ? new BluePotion(this) : new YellowPotion(this);
		potion.setTranslate(x, y);
		potion.init();
		items.add(potion);
	}

	public void smokeAt(float x, float y) {
		particles.smoke(SMOKE_COUNT, x, y);
	}

	public void sparksAt(float x, float y, int direction) {
		particles.sparks(SPARK_COUNT, x, y, direction);
	}

	/**
	 * Rocks fall from just above the view, spread around the player.
	 */
	public void dropRocks() {
		Vector2 location = player.getTranslate();
		// The y is one tile above the camera's look-at point, not above the player.
		float top = camera.getLookAt().y - TILE_SIZE;
		for (int i = 0; i < ROCK_COUNT; i++) {
			Rock rock = new Rock(this);
			// The offset lies within WIDTH_BY_2 on either side of the player. With the player at x
			// 500, a WIDTH_BY_2 of 240 and a random value of 0.75, the rock starts at 500 + 0.25 *
			// 2 * 240 = 620.
			rock.setTranslate(location.x + (float) ((Math.random() - 0.5) * 2 * SceneManager.WIDTH_BY_2), top);
			rock.init();
			rocks.add(rock);
		}
	}

	public void destroyWalls() {
		for (GraphicObject wall : walls) {
			Rect rect = wall.getRect();
			// Smoke is placed while walls still lists every wall, since removeWalls empties it.
			smokeAt(rect.centerX(), rect.centerY());
		}
		removeWalls();
		// The effect id is looked up in DataStore and must be an Integer, as the cast requires.
		SoundManager.getInstance().playSFX((Integer) DataStore.getInstance().getObject(GameView.SFX_BLAST), 0, 1.0f);
	}

	private void removeWalls() {
		// Clearing each wall's area lets its cells fall back to their layer tiles. walls.clear()
		// then keeps save and render from seeing the walls again.
		for (GraphicObject wall : walls)
			setSolid(wall.getRect(), false);
		walls.clear();
	}

	/**
	 * The track named by key starts from the beginning in place of the one playing.
	 */
	public void playBGM(String key) {
		MainScene.stopMusic();
		MainScene.playMusic(key);
	}

	public void stopBGM() {
		MainScene.stopMusic();
	}

	public Vector2 getPlayerLocation() {
		return player.getTranslate();
	}

	public int getPlayerDirection() {
		return player.getDirection();
	}

	public void updateHealthBar() {
		fillBar(hearts, player.getHitPoints(), player.getMaxHitPoints());
	}

	public void updateMagicBar() {
		fillBar(orbs, player.getMagicPoints(), player.getMaxMagicPoints());
	}

	/**
	 * Shows max icons, those past value dimmed.
	 */
	private static void fillBar(GraphicObject[] icons, int value, int max) {
		// Example: with max 5 and value 3, icons 0 to 4 are shown, 0 to 2 at full brightness and 3
		// to 4 at 0.3. The rest are hidden.
		for (int i = 0; i < icons.length; i++) {
			icons[i].setVisible(i < max);
			float shade = i < value ? 1 : 0.3f;
			icons[i].setColor(shade, shade, shade, 1);
		}
	}

	public void updateCoinsCollected() {
		coinsSprite.setNumber(player.getCoinsCollected());
	}

	public void updateCrystalsCollected() {
		for (int i = 0; i < 3; i++) {
			float shade = player.isCrystalCollected(i) ? 1 : 0.3f;
			crystals[i].setColor(shade, shade, shade, 1);
		}
	}

	public void updateSpellSelectedGraphic() {
		int type = player.getSelectedProjectileType();
		// The icon is hidden when no spell is selected. Otherwise the type indexes
		// PROJECTILE_TEXTURES.
		spellIcon.setVisible(type != Player.SELECTED_PROJECTILE_TYPE_NONE);
		if (type != Player.SELECTED_PROJECTILE_TYPE_NONE) {
			SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
			spellIcon.setTexture(sheet.get(PROJECTILE_TEXTURES[type]));
		}
	}

	public void handleTouches(MotionEvent event) {
		// The buttons always take touches; the d-pad does so only in touch mode.
		if (touchControls)
			dPad.handleTouches(event);
		jumpButton.handleTouches(event);
		attackButton.handleTouches(event);
		castButton.handleTouches(event);
		changeSpellButton.handleTouches(event);
		pauseButton.handleTouches(event);
	}

	/**
	 * In landscape the tilt toward either side shows on the y axis.
	 */
	public void handleAccelerometer(SensorEvent event) {
		float tilt = event.values[1];
		float lean = Math.abs(tilt);
		// Example: a tilt of -4 gives a lean of 4, which is not below 1.5, so the player walks
		// left. 4 lies between 3.5 and 5.5, so the speed is medium.
		boolean level = lean < TILT_STEPS[0];
		player.setAction(Player.ACTION_LEFT, !level && tilt < 0);
		player.setAction(Player.ACTION_RIGHT, !level && tilt > 0);
		// The speed is set even while the device is level and the player stands.
		player.setWalkSpeed(lean < TILT_STEPS[1] ? Player.WALK_SPEED_SLOW
				: lean < TILT_STEPS[2] ? Player.WALK_SPEED_MEDIUM : Player.WALK_SPEED_FAST);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (paused)
			scene.showPausedWindow();
		else
			scene.hideWindows();
	}

	public boolean getPaused() {
		return paused;
	}

	public boolean isGameOver() {
		return gameOver;
	}

	public boolean isLevelComplete() {
		return levelComplete;
	}

	/**
	 * Completing a level marks it completed, unlocks the next one and adds the level's coins. The
	 * last level of a world opens the next area the first time; the last level completes the game.
	 */
	public void setLevelComplete(boolean complete) {
		levelComplete = complete;
		if (!complete)
			return;
		GameDataHelper data = GameDataHelper.getInstance();
		// levelNumber is 1-based, so levelNumber - 1 is this level's index and levelNumber is the
		// next level's index.
		data.setLevelData(levelNumber - 1, true, true);
		if (levelNumber < GameDataHelper.TOTAL_LEVELS) {
			GameDataHelper.LevelData next = data.getLevelData(levelNumber);
			// Finishing level 5 while level 6 is still locked raises the new-area message.
			// Replaying level 5 later does not.
			if (!next.unlocked && levelNumber % LEVELS_PER_WORLD == 0)
				LevelSelectScene.showNewAreaUnlockedMessage = true;
			// The next level keeps its completed flag and becomes unlocked.
			data.setLevelData(levelNumber, next.completed, true);
		} else {
			data.setGameComplete(true);
			LevelSelectScene.showGameEndMessage = true;
		}
		// The level's coins are added to the stored total before both commits save it.
		data.changeCoinsCollectedBy(player.getCoinsCollected());
		data.commitLevelData();
		data.commitPlayerData();
		scene.showLevelCompleteWindow();
	}

	public void restart() {
		// init rebuilds every object without textures, so assignTextures must follow it.
		init();
		assignTextures();
		scene.hideWindows();
	}

	/**
	 * The level starts again with the player at the last activated checkpoint, holding the
	 * crystals recorded there, or from the start when none was activated.
	 */
	public void checkPointRestart() {
		// The index is read before restart. init rebuilds the checkpoints from the map in the same
		// order, so the same index finds the matching new checkpoint.
		int index = checkpoints.indexOf(lastCheckpoint);
		Checkpoint.PlayerState state = index < 0 ? null : lastCheckpoint.getPlayerState();
		restart();
		if (state == null)
			return;
		lastCheckpoint = checkpoints.get(index);
		lastCheckpoint.setPlayerState(state);
		lastCheckpoint.setActivated(true);
		state.loadPlayerState(player);
		// removeItem only queues, so walking items here is allowed. removeObjects then drops the
		// collected crystals before the next frame.
		for (Item item : items)
			if (item instanceof Crystal && player.isCrystalCollected(((Crystal) item).getType()))
				removeItem(item);
		removeObjects();
	}

	public void continueNextLevel() {
		// After the last level there is no next one, so play returns to level select.
		if (levelNumber < GameDataHelper.TOTAL_LEVELS) {
			DataStore.getInstance().getBundle().putInt("LevelNumber", levelNumber + 1);
			SceneManager.getInstance().replaceScene(new GameScene());
		} else {
			SceneManager.getInstance().replaceScene(new LevelSelectScene());
		}
	}

	public void onPause() {
		// Only a running game is paused, so an open game over or level complete window is not
		// replaced.
		if (!paused && !gameOver && !levelComplete)
			setPaused(true);
	}

	public void onResume() {
	}

	public void assignTextures() {
		DataStore dataStore = DataStore.getInstance();
		SpriteSheet sheet = (SpriteSheet) dataStore.getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		world.assignTextures();
		particles.assignTextures();
		player.assignTextures();
		for (Enemy enemy : enemies)
			enemy.assignTextures();
		for (Item item : items)
			item.assignTextures();
		for (Projectile projectile : projectiles)
			projectile.assignTextures();
		for (Rock rock : rocks)
			rock.assignTextures();
		for (Checkpoint checkpoint : checkpoints)
			checkpoint.assignTextures();
		for (GraphicObject wall : walls)
			wall.setTexture(sheet.get("wall.png"));
		for (int i = 0; i < hearts.length; i++) {
			hearts[i].setTexture(sheet.get("heart.png"));
			orbs[i].setTexture(sheet.get("orb.png"));
		}
		for (int i = 0; i < 3; i++)
			crystals[i].setTexture(sheet.get("crystal" + i + ".png"));
		coinIcon.setTexture(sheet.get("small_coin.png"));
		dPad.setTexture(sheet.get("dpad.png"));
		MainScene.assignButtonTexture(sheet, jumpButton, "jump_button.png");
		MainScene.assignButtonTexture(sheet, attackButton, "attack_button.png");
		MainScene.assignButtonTexture(sheet, castButton, "cast_button.png");
		MainScene.assignButtonTexture(sheet, changeSpellButton, "change_spell_button.png");
		MainScene.assignButtonTexture(sheet, pauseButton, "pause_button.png");
		// These two calls refresh the coin number and the spell icon, whose texture comes from the
		// sheet.
		updateCoinsCollected();
		updateSpellSelectedGraphic();
	}

	public void cleanup() {
		stopBGM();
	}

	public void saveState(Bundle bundle) {
		bundle.putInt(KEY + "Level", levelNumber);
		bundle.putBoolean(KEY + "Paused", paused);
		bundle.putBoolean(KEY + "GameOver", gameOver);
		bundle.putBoolean(KEY + "LevelComplete", levelComplete);
		bundle.putDouble(KEY + "DeadTimer", deadTimer);
		// This is also true for a level that never had walls. Loading then calls removeWalls on an
		// empty list.
		bundle.putBoolean(KEY + "WallsDestroyed", walls.isEmpty());
		// This is -1 when no checkpoint was touched.
		bundle.putInt(KEY + "LastCheckpoint", checkpoints.indexOf(lastCheckpoint));
		player.saveState(KEY + "Player", bundle);
		saveList(enemies, "Enemy", bundle);
		saveList(items, "Item", bundle);
		saveList(projectiles, "Projectile", bundle);
		saveList(rocks, "Rock", bundle);
		// Checkpoints are saved by index only. loadState relies on init building them from the map
		// in the same order.
		for (int i = 0; i < checkpoints.size(); i++)
			checkpoints.get(i).saveState(KEY + "Checkpoint" + i, bundle);
	}

	private static void saveList(ArrayList<? extends GameSprite> list, String name, Bundle bundle) {
		String[] classes = new String[list.size()];
		for (int i = 0; i < classes.length; i++) {
			// Class names are stored so loadList can recreate each sprite through newSprite. The
			// sprite's own state goes under keys such as GameEnemy0.
			classes[i] = list.get(i).getClass().getName();
			list.get(i).saveState(KEY + name + i, bundle);
		}
		bundle.putStringArray(KEY + name, classes);
	}

	/**
	 * Runs after init(), which has loaded the same level; the objects then take their saved
	 * state.
	 */
	@SuppressWarnings("unchecked")
	public void loadState(Bundle bundle) {
		// Without saved state, the level just built by init stays as it is.
		if (!bundle.containsKey(KEY + "Level"))
			return;
		player.loadState(KEY + "Player", bundle);
		// The double cast only changes the generic type. The same list object is refilled.
		loadList((ArrayList<GameSprite>) (ArrayList<?>) enemies, "Enemy", bundle);
		loadList((ArrayList<GameSprite>) (ArrayList<?>) items, "Item", bundle);
		loadList((ArrayList<GameSprite>) (ArrayList<?>) projectiles, "Projectile", bundle);
		loadList((ArrayList<GameSprite>) (ArrayList<?>) rocks, "Rock", bundle);
		for (int i = 0; i < checkpoints.size(); i++)
			checkpoints.get(i).loadState(KEY + "Checkpoint" + i, bundle);
		int last = bundle.getInt(KEY + "LastCheckpoint");
		lastCheckpoint = last < 0 ? null : checkpoints.get(last);
		if (bundle.getBoolean(KEY + "WallsDestroyed"))
			removeWalls();
		deadTimer = bundle.getDouble(KEY + "DeadTimer");
		gameOver = bundle.getBoolean(KEY + "GameOver");
		levelComplete = bundle.getBoolean(KEY + "LevelComplete");
		paused = bundle.getBoolean(KEY + "Paused");
		assignTextures();
		// Only one window opens: game over first, then level complete, then paused.
		if (gameOver)
			scene.showGameOverWindow();
		else if (levelComplete)
			scene.showLevelCompleteWindow();
		else if (paused)
			scene.showPausedWindow();
		Vector2 location = player.getTranslate();
		camera.setLookAt(location.x, location.y);
	}

	private void loadList(ArrayList<GameSprite> list, String name, Bundle bundle) {
		// The sprites init built from the map are replaced by the saved ones, so items collected
		// or enemies beaten before saving stay gone.
		list.clear();
		// The array must exist whenever the level key does, or classes.length throws.
		String[] classes = bundle.getStringArray(KEY + name);
		for (int i = 0; i < classes.length; i++) {
			GameSprite sprite = newSprite(classes[i]);
			sprite.init();
			// addProjectile zeroes gravity after init, so the same is done here before the saved
			// state is loaded.
			if (sprite instanceof Projectile)
				sprite.setGravity(0, 0);
			sprite.loadState(KEY + name + i, bundle);
			list.add(sprite);
		}
	}

	public void render(GL10 gl) {
		// The backgrounds are drawn before the camera transform, so they do not scroll with the
		// map.
		world.renderBackgrounds(gl);
		gl.glPushMatrix();
		camera.transform(gl);
		world.renderTiles(gl);
		// Later draws cover earlier ones: walls, checkpoints, items, enemies, the player,
		// projectiles, rocks, and then particles.
		renderInSight(gl, walls);
		renderInSight(gl, checkpoints);
		renderInSight(gl, items);
		renderInSight(gl, enemies);
		player.render(gl);
		renderInSight(gl, projectiles);
		renderInSight(gl, rocks);
		particles.render(gl);
		gl.glPopMatrix();

		// After glPopMatrix the HUD and controls are drawn in screen units, fixed on the display.
		for (int i = 0; i < hearts.length; i++) {
			hearts[i].render(gl);
			orbs[i].render(gl);
		}
		for (GraphicObject crystal : crystals)
			crystal.render(gl);
		coinIcon.render(gl);
		coinsSprite.render(gl);
		spellIcon.render(gl);
		if (touchControls)
			dPad.render(gl);
		jumpButton.render(gl);
		attackButton.render(gl);
		castButton.render(gl);
		changeSpellButton.render(gl);
		pauseButton.render(gl);
	}

	private void renderInSight(GL10 gl, ArrayList<? extends GraphicObject> objects) {
		for (GraphicObject object : objects)
			if (camera.isInSight(object))
				object.render(gl);
	}
}
