/*
 * Pools a fixed set of 20 particles in a ring and keeps an active list that update advances and
 * render draws. sparks and smoke take particles from the ring, set each one's texture, position,
 * rotation, speeds and lifetime, and append it to the list. update drops each particle once its
 * timer runs out. Textures stay null until assignTextures has run.
 */
package elvatix.android.games.helmknight;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/*
 * Class to manage pooling of particles and rendering
 */
public class ParticleManager {
	
	public static final int MAX_PARTICLES = 20;
	
	public static final float SPARK_SPEED = 400.0f;	
	public static final float SPARK_SCALE_X = 12.0f;
	public static final float SPARK_SCALE_Y = 2.0f;
	
	public static final float SMOKE_SPEED = 150.0f;
	public static final float SMOKE_SCALE = 25.0f;
	/**
	 * At -100 per second, smoke shrinks from 25 to 0 over its 0.25 s life.
	 */
	public static final float SMOKE_SCALE_SPEED = -SMOKE_SCALE*4.0f;
	
	public static final double SMOKE_TIME = 0.25;
	/**
	 * At 400 units per second, a spark travels 20 units before it expires.
	 */
	public static final double SPARK_TIME = 0.05;
	
	private ArrayList<Particle> particles;
	private Particle[] particleStore;
	private int particleStoreIndex;
	
	/**
	 * A scratch vector whose x and y are copied into each new particle's own translate speed.
	 */
	private Vector2 velocity;
	
	private Texture smokeTexture;
	private Texture sparkTexture;
	
	public ParticleManager() {	
		particles = new ArrayList<Particle>();
		
		particleStore = new Particle[MAX_PARTICLES];
		
		for(int p = 0; p < MAX_PARTICLES; ++p) {
			particleStore[p] = new Particle();
		}
		
		particleStoreIndex = 0;
		
		velocity = new Vector2();
	}
	
	public void assignTextures() {
		
		SpriteSheet objectSheet = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		
		smokeTexture = objectSheet.get("smoke_particle.png");
		sparkTexture = objectSheet.get("spark_particle.png");
	}
	
	/**
	 * The index wraps at MAX_PARTICLES, so asking for more than 20 live particles recycles the
	 * oldest ones still showing.
	 */
	private Particle getFromStore() {
		Particle p = particleStore[particleStoreIndex];
		particleStoreIndex = (particleStoreIndex+1)%MAX_PARTICLES;
		// A particle handed out again leaves the active list before it is added back.
		particles.remove(p);
		return p;
	}
	
	public void sparks(int count, float xpos, float ypos, int face) {
		
		float sparkAngle;
		// Facing right fans sparks over -45..45 degrees. Any other value gives 135..225.
		float startAngle = (face == GameSprite.DIRECTION_RIGHT) ? -45.0f : 135.0f;
		Particle newParticle;
		
		for(int q = 0; q < count; ++q) {
			
			newParticle = getFromStore();
			
			// Picks a random angle within the 90 degree arc that starts at startAngle.
			sparkAngle = (float)(startAngle + Math.random()*90.0f);
			
			newParticle.setTexture(sparkTexture);
			newParticle.setTranslate(xpos, ypos);
			newParticle.setScale(SPARK_SCALE_X, SPARK_SCALE_Y);
			newParticle.setRotate(sparkAngle);
			
			velocity.setAngleAndMagnitude(sparkAngle, SPARK_SPEED);
			newParticle.setTranslateSpeed(velocity.x, velocity.y);
			newParticle.setScaleSpeed(0.0f, 0.0f);
			newParticle.setTotalTime(SPARK_TIME);
			
			particles.add(newParticle);
		}
		
	}
	
	public void smoke(int count, float xpos, float ypos) {
		
		float smokeAngle;
		// Spreads the puffs evenly around the full circle, so 4 puffs go out at 0, 90, 180 and 270
		// degrees; a count of 0 runs no iterations.
		float deltaAngle = 360.0f/count;
		Particle newParticle;
		
		for(int q = 0; q < count; ++q) {
			
			newParticle = getFromStore();
			smokeAngle = q*deltaAngle;
			
			newParticle.setTexture(smokeTexture);
			
			newParticle.setScale(SMOKE_SCALE, SMOKE_SCALE);
			newParticle.setTranslate(xpos, ypos);
			newParticle.setRotate(smokeAngle);
			
			velocity.setAngleAndMagnitude(smokeAngle, SMOKE_SPEED);
			
			newParticle.setScaleSpeed(SMOKE_SCALE_SPEED, SMOKE_SCALE_SPEED);
			newParticle.setTranslateSpeed(velocity.x, velocity.y);
			
			newParticle.setTotalTime(SMOKE_TIME);
			particles.add(newParticle);
			
		}
		
	}
	
	public void update(double delta) {
		
		Particle p;
		
		// update and drop finished particles
		for(int x = 0; x < particles.size(); ++x) {
			p = particles.get(x);
			p.update(delta);
			if(p.isComplete()) {
				particles.remove(x);
				// Stepping x back after the removal keeps the next particle, which shifted into
				// slot x, from being skipped.
				x--;
			}
		}
		
	}
	
	public void render(GL10 gl) {
		for(Particle p : particles) {
			p.render(gl);
		}
	}
	
}
