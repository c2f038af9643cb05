/*
 * A projectile sprite fired by the player or by an enemy. spawner decides which side it can hit.
 * type picks the texture and is compared against an enemy's weakness and strength. Every exit path
 * except falling goes through removeThis, whose removed flag makes removal and sparks happen once.
 * Only type and spawner are added to the saved state.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.os.Bundle;

public class Projectile extends GameSprite implements PlayerCollidable, EnemyCollidable
{ 
	public Projectile(Game game)
	{
		super(0, game);
	}
	
	public static final int			SPAWNER_PLAYER = 0, SPAWNER_ENEMY = 1;
	
	private String					textureType;
	
	private int type;
	private int spawner;
	public static final float SPEED_X = 600, SCALE_X = 24, SCALE_Y = 24;	
	
	private boolean removed;
	
	/**
	 * Also picks the texture name, so it must be called before assignTextures.
	 */
	public void setType(int newType)
	{
		type = newType;
		textureType = Game.PROJECTILE_TEXTURES[newType];
	}
	
	public void setSpawner(int theSpawner)
	{
		spawner = theSpawner;
	}
	
	public int getSpawner()
	{
		return spawner;
	}
	
	@Override
	public void init()
	{
		super.init();
		setScale(SCALE_X, SCALE_Y);
		
		removed = false;
		
		Rect myRect = getRect();
		
		// Shrinks the hit area by 5 px on every side.
		setCollideRect(
				myRect.left + 5,
				myRect.top + 5,
				myRect.right - 5,
				myRect.bottom - 5);
	}
	
	@Override
	public void onCollidePlayer(Player collidePlayer)
	{
		// Player shots pass through the player. This method checks overlap itself before it hits.
		if (spawner == SPAWNER_PLAYER)
			return;
		
		Rect playerRect = collidePlayer.getCollideRect();
		
		if (Rect.intersects(getCollideRect(), playerRect))
		{
			collidePlayer.takeHit();
			removeThis();
		}
	}
	
	@Override
	public void onCollideEnemy(Enemy collideEnemy)
	{
		if (spawner == SPAWNER_ENEMY)
			return;
		
		int weakness = collideEnemy.getWeakness();
		int strength = collideEnemy.getStrength();
		
		// A shot whose type matches the enemy's strength heals it by one point and tints it. Any
		// other shot calls takeHit with the shot's direction, and a type matching the weakness
		// also takes one more hit point.
		if (type == strength)
		{
			collideEnemy.makeSpriteColoredForTime(0.2f, 0.8f, 0.0f, 0.2);
			collideEnemy.setHitPoints(collideEnemy.getHitPoints() + 1);
		}
		else
		{
			collideEnemy.takeHit(this.getDirection());
			if (type == weakness)
				collideEnemy.setHitPoints(collideEnemy.getHitPoints() - 1);
		}
		
		removeThis();
	}
	
	@Override
	public void onCollideTile(int tileType, int tileIndex)
	{
		removeThis();
	}

	private void removeThis()
	{
		// Guards against removing twice when, for example, a tile and an enemy both touch the shot
		// in one frame. The position is read before removal for the sparks.
		if (!removed)
		{
			final Vector2 position = getTranslate();
			final int theDir = getDirection();
			
			removed = true;
			parent.removeProjectile(this);
			parent.sparksAt(position.x, position.y, theDir);
		}
	}
	
	@Override
	public void assignTextures()
	{
		final SpriteSheet object = (SpriteSheet)
				DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		setTexture(
				object.get(textureType));
	}
	
	@Override
	public void onFallDown()
	{
		// Removes without sparks and without setting removed.
		parent.removeProjectile(this);
	}

	@Override
	public void saveState(String prefix, Bundle bundle)
	{
		super.saveState(prefix, bundle);
		
		bundle.putInt(prefix + "type", type);
		bundle.putInt(prefix + "spawner", spawner);
	}
	
	@Override
	public void loadState(String prefix, Bundle bundle)
	{
		super.loadState(prefix, bundle);
		
		// Uses setType so the texture name is restored along with the type.
		setType(bundle.getInt(prefix + "type"));
		setSpawner(bundle.getInt(prefix + "spawner"));
	}

}
