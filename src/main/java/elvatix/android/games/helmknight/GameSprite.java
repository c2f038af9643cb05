/*
 * Base for sprites that move under gravity: each update adds gravity times delta to velocity, adds
 * velocity times delta to position, then advances the animation. A collision rectangle and an
 * optional fixed-capacity list of extra rectangles are kept as offsets from the sprite's top-left
 * corner. Each setTranslate re-centres them, with the horizontal offset mirrored by the facing
 * direction. Subclasses must implement onFallDown and may override onCollideTile and
 * assignTextures. saveState and loadState store walkable flags, velocity and direction under a
 * caller-supplied prefix.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

public abstract class GameSprite extends AnimatedObject {
	public static final float GRAVITY_X = 0;
	/**
	 * Default gravity added to velocity each update, scaled by delta in seconds: a 0.035 s step
	 * adds 28 to velocity.y.
	 */
	public static final float GRAVITY_Y = 800;
	public static final float ANIMATION_INTERVAL = .12f;
	/**
	 * Used as a multiplier on horizontal rect offsets and to pick the sign of scale.x.
	 */
	public static final int DIRECTION_LEFT = -1;
	public static final int DIRECTION_RIGHT = 1;
	/**
	 * Indices into walkables.
	 */
	public static final int WALKABLE_LEFT = 0;
	public static final int WALKABLE_RIGHT = 1;
	public static final int WALKABLE_TOP = 2;
	public static final int WALKABLE_DOWN = 3;
	/**
	 * Returned by addRectInList when every slot is taken.
	 */
	public static final int RECT_LIST_FULL = -1;
	public static final int GAME_SPRITE_SCALE_X = 45;
	public static final int GAME_SPRITE_SCALE_Y = 45;

	/**
	 * Suffixes appended to the caller's prefix when saving or loading state.
	 */
	public static final String IN_AIR_KEY = "GSInAir";
	public static final String VELOCITY_X_KEY = "GSVelX";
	public static final String VELOCITY_Y_KEY = "GSVelY";
	public static final String DIRECTION_KEY = "GSDirectionKey";
	public static final String WALKABLES_KEY = "GSWalkables";
	public static final String COLLIDE_RECT_LEFT_KEY = "GSCrectLeft";
	public static final String COLLIDE_RECT_RIGHT_KEY = "GSCrectRight";
	public static final String COLLIDE_RECT_TOP_KEY = "GSCrectTop";
	public static final String COLLIDE_RECT_BOTTOM_KEY = "GSCrectBottom";

	private Vector2 velocity;
	private Vector2 gravity;
	private int direction;
	/**
	 * One flag per WALKABLE_ index, all true at construction; loadState replaces the whole array
	 * with the stored one.
	 */
	public boolean walkables[];

	protected Game parent;
	/**
	 * Scratch vector shared by update, the translate overrides and the offset helpers; each call
	 * overwrites it before reading it.
	 */
	private Vector2 temp;
	private Rect collideRect;
	/**
	 * Centre of collideRect minus the sprite's top-left, captured when setCollideRect runs.
	 */
	private Vector2 collideRectOffset;
	private Rect[] rectList;
	private Vector2[] offsetList;
	/**
	 * rectListTop counts filled slots and rectListSize is the capacity set by allocateRectList.
	 */
	private int rectListTop;
	private int rectListSize;

	public GameSprite(int numberOfAnimations, Game parent) {
		super(numberOfAnimations);
		velocity = new Vector2();
		gravity = new Vector2();
		this.gravity.x = GRAVITY_X;
		this.gravity.y = GRAVITY_Y;
		walkables = new boolean[4];
		for (int i = 0; i < 4; ++i) {
			walkables[i] = true;
		}
		collideRect = new Rect();
		collideRectOffset = new Vector2();
		this.parent = parent;
		temp = new Vector2();
		setScale(GAME_SPRITE_SCALE_X, GAME_SPRITE_SCALE_Y);
		rectListSize = 0;
		rectListTop = 0;
		rectList = null;
		offsetList = null;
	}

	public void init() {
		setScale(GAME_SPRITE_SCALE_X, GAME_SPRITE_SCALE_Y);
		setDirection(DIRECTION_RIGHT);
		assignTextures();
	}

	/**
	 * Centres the collide rect at (x, y) and moves the sprite so the stored offset still holds:
	 * with offset x 5, facing left and x=100, the top-left x becomes 100-(-1*5)=105.
	 */
	public void alignSpriteUsingCollideRectPosition(float x, float y) {
		setRectAtCenter(collideRect, Math.round(x), Math.round(y));
		x -= (getDirection() * collideRectOffset.x);
		y -= collideRectOffset.y;
		temp.x = x;
		temp.y = y;
		setTopLeft(temp);
		updateRectList();
	}

	public Rect getCollideRect() {
		return collideRect;
	}

	public void setGravity(float gravityX, float gravityY) {
		gravity.x = gravityX;
		gravity.y = gravityY;
	}

	/**
	 * Must run before addRectInList: until then capacity is 0 and every add returns
	 * RECT_LIST_FULL.
	 */
	public void allocateRectList(int length) {
		rectList = new Rect[length];
		offsetList = new Vector2[length];
		rectListSize = length;
	}

	/**
	 * Coordinates are absolute, and the offset is measured against the current top-left, so the
	 * sprite must be positioned before this call.
	 */
	public void setCollideRect(int left, int top, int right, int bottom) {
		collideRect.set(left, top, right, bottom);
		getRectOffset(collideRect, collideRectOffset);
	}

	/**
	 * Stores the caller's Rect itself, so later translates move that object; returns its slot
	 * index, or RECT_LIST_FULL when full.
	 */
	public int addRectInList(Rect toAdd) {
		if (rectListTop >= rectListSize)
			return RECT_LIST_FULL;
		rectList[rectListTop] = toAdd;
		Vector2 offset = new Vector2();
		getRectOffset(toAdd, offset);
		offsetList[rectListTop] = offset;
		rectListTop += 1;
		return rectListTop - 1;
	}

	public Rect getRectFromList(int index) {
		return rectList[index];
	}

	public static void dumpRect(Rect rect) {
		Log.d("GameSprite", "Left: " + Integer.toString(rect.left));
		Log.d("GameSprite", "Top: " + Integer.toString(rect.top));
		Log.d("GameSprite", "Right: " + Integer.toString(rect.right));
		Log.d("GameSprite", "Bottom: " + Integer.toString(rect.bottom));
	}

	@Override
	public void setTranslate(Vector2 newTranslate) {
		super.setTranslate(newTranslate);
		getTopLeft(temp);
		updateRectWithOffset(collideRect, collideRectOffset, temp, direction);
		updateRectList();
	}

	private void updateRectList() {
		for (int i = 0; i < rectListTop; ++i) {
			getTopLeft(temp);
			updateRectWithOffset(rectList[i], offsetList[i], temp,
					direction);
		}
	}

	@Override
	public void setTranslate(float x, float y) {
		super.setTranslate(x, y);
		getTopLeft(temp);
		updateRectWithOffset(collideRect, collideRectOffset, temp, direction);
		updateRectList();
	}

	/**
	 * Offset is the rect's exact centre minus the top-left: left 10, right 30 and top-left x 5
	 * give offset x 15.
	 */
	private void getRectOffset(Rect rect, Vector2 offset) {
		getTopLeft(temp);
		offset.x = rect.exactCenterX() - temp.x;
		offset.y = rect.exactCenterY() - temp.y;
	}

	/**
	 * Only x is mirrored: facing left with offset x 15 and top-left x 100 centres the rect at x
	 * 85.
	 */
	private static void updateRectWithOffset(Rect rect, Vector2 offset,
			Vector2 translate, int direction) {
		int x = Math.round(translate.x + (direction * offset.x));
		int y = Math.round(translate.y + offset.y);
		setRectAtCenter(rect, x, y);
	}

	/**
	 * Keeps width and height. Integer division and the int cast shift odd sizes toward the
	 * top-left: width 5 centred at 10 starts at 8.
	 */
	public static void setRectAtCenter(Rect rect, float x, float y) {
		int newX = (int) x - (rect.width() / 2);
		int newY = (int) y - (rect.height() / 2);
		rect.offsetTo(newX, newY);
	}

	/**
	 * Flips the sign of scale.x to mirror drawing; any other value is stored but leaves scale
	 * alone. Rects pick up the new direction on the next setTranslate.
	 */
	public void setDirection(int dir) {
		Vector2 scale = getScale();
		direction = dir;
		if (dir == DIRECTION_LEFT) {
			if (scale.x > 0) {
				setScale(-scale.x, scale.y);
			}
		} else if (dir == DIRECTION_RIGHT) {
			if (scale.x < 0) {
				setScale(-scale.x, scale.y);
			}
		}
	}

	public int getDirection() {
		return direction;
	}

	public Vector2 getGravity() {
		return gravity;
	}

	public void setVelocity(float x, float y) {
		velocity.x = x;
		velocity.y = y;
	}

	public Vector2 getVelocity() {
		return velocity;
	}

	/**
	 * Velocity is updated first and the new velocity moves the sprite: vy 0 with delta 0.035 gives
	 * vy 28 and a move of 0.98. Passing the result through setTranslate makes the override
	 * re-place the rects.
	 */
	@Override
	public void update(double delta) {
		Vector2 translate = getTranslate();
		Vector2.scalarProduct(gravity, (float) delta, temp);
		Vector2.add(velocity, temp, velocity);
		Vector2.scalarProduct(velocity, (float) delta, temp);
		Vector2.add(translate, temp, translate);
		this.setTranslate(translate);
		super.update(delta);
	}

	/**
	 * Base version only clears the animation list; init calls it after setting scale and
	 * direction.
	 */
	public void assignTextures() {
		clearAnimationList();
	}

	public abstract void onFallDown();

	public void onCollideTile(int dir, int collideX) {
		
	}
	
	@Override
	public void loadState(String prefix, Bundle map) {
		super.loadState(prefix, map);
		walkables = map.getBooleanArray(prefix + WALKABLES_KEY);
		velocity.x = map.getFloat(prefix + VELOCITY_X_KEY);
		velocity.y = map.getFloat(prefix + VELOCITY_Y_KEY);
		// Goes through setDirection so the scale sign matches the loaded facing.
		setDirection(map.getInt(prefix + DIRECTION_KEY));
	}

	@Override
	public void saveState(String prefix, Bundle map) {
		super.saveState(prefix, map);
		map.putBooleanArray(prefix + WALKABLES_KEY, walkables);
		map.putFloat(prefix + VELOCITY_X_KEY, velocity.x);
		map.putFloat(prefix + VELOCITY_Y_KEY, velocity.y);
		map.putInt(prefix + DIRECTION_KEY, direction);		
	}
}
