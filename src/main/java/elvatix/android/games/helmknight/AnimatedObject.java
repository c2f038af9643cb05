package elvatix.android.games.helmknight;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GraphicObject with the capability to display animations. Animations take the form of {@link SpriteAnimation SpriteAnimations}, which hold a list of Texture frames and frame indices that determine 
 * what Texture should be shown at what time.
 * @see SpriteAnimation
 *
 */
public class AnimatedObject extends GraphicObject
{
	public static final int LIMIT_REACHED = -1;
	private SpriteAnimation currentAnimation;
	private SpriteAnimation[] animationList;
	private int numberOfAnimations;
	private int top;
	
	public AnimatedObject(int numberOfAnimations)
	{
		this.numberOfAnimations = numberOfAnimations;
		currentAnimation = null;
		// With zero capacity the list is never allocated. Both create and add then return
		// LIMIT_REACHED at once, because top (0) already equals the capacity.
		if(numberOfAnimations != 0)
			animationList = new SpriteAnimation[numberOfAnimations];
		top = 0;
	}

	public boolean isAnimationsListEmpty() { return top == 0; }
	
	public void clearAnimationList()
	{
		// Only slots below top are ever filled, so nulling those drops every stored animation. The
		// current animation reference is left as it is.
		for(int i = 0; i < top; i++)
		{
			animationList[i] = null;
		}
		top = 0;
	}
	
	/**
	 * Create an animation with the given Texture frames and indices. Returns the index of the animation in the object's list.
	 * @param frames A list of Textures to display.
	 * @param indices A list of indices representing the order in which to display the frames.
	 * @param timeInterval How often (in seconds) to switch to a different frame.
	 * @return The index of the animation in the object's animation list, or {@link AnimatedObject#LIMIT_REACHED} if the maximum number of animations has been reached.
	 */
	public int createAnimation(Texture[] frames, short[] indices, double timeInterval)
	{
		// Capacity is fixed at construction and never grows. Once it is full, every further call
		// returns LIMIT_REACHED.
		if(top == numberOfAnimations)
			return LIMIT_REACHED;
		animationList[top] = new SpriteAnimation(frames, indices, timeInterval);
		top++;
		// This is the slot just filled, so the first animation gets index 0.
		return top - 1;
	}
	
	/**
	 * Create an animation with the given Texture frames and indices. Returns the index of the animation in the object's list.
	 * @param frames A list of Textures to display.
	 * @param indices A list of indices representing the order in which to display the frames.
	 * @param timeInterval How often (in seconds) to switch to a different frame.
	 * @param loop Whether the animation should loop.
	 * @return The index of the animation in the object's animation list, or {@link AnimatedObject#LIMIT_REACHED} if the maximum number of animations has been reached.
	 */
	public int createAnimation(Texture[] frames, short[] indices, double timeInterval, boolean loop)
	{
		int out = createAnimation(frames, indices, timeInterval);
		// LIMIT_REACHED is -1, and indexing the list with it would throw, so the loop flag is set
		// only on success.
		if(out != LIMIT_REACHED)
			animationList[out].setLoop(loop);
		return out;
	}
	
	public void setLoopAnimation(int animIndex, boolean loop)
	{
		animationList[animIndex].setLoop(loop);
	}
	
	public int addAnimation(SpriteAnimation anim)
	{
		if(top == numberOfAnimations)
			return LIMIT_REACHED;
		animationList[top++] = anim;
		return top - 1;
	}
	
	public void playAnimation(int animIndex)
	{
		// animIndex must be an index returned by create or add, below top. Otherwise the slot is
		// null or out of range.
		currentAnimation = animationList[animIndex];
		currentAnimation.play();
	}
	
	/**
	 * Play an animation at the given animation index and change the animation's frame interval.
	 * @param animIndex The animation's index within the object's {@link SpriteAnimation} list.
	 * @param frameInterval The new interval at which to change frames.
	 */
	public void playAnimation(int animIndex, double frameInterval)
	{
		currentAnimation = animationList[animIndex];
		currentAnimation.setFrameInterval(frameInterval);
		currentAnimation.play();
	}
	
	public void stopCurrentAnimation()
	{
		// The texture is not reset here. render stops swapping frames, so the last frame shown
		// stays on screen.
		currentAnimation = null;
	}
	
	public void update(double deltaTime)
	{
		if(currentAnimation != null)
			currentAnimation.update(deltaTime);
	}
	
	@Override
	public void render(GL10 gl)
	{
		// The frame must be set before super.render so that this draw shows the frame the
		// animation is on now.
		if(currentAnimation != null)
			setTexture(currentAnimation.getCurrentFrame());
		super.render(gl);
	}
}
