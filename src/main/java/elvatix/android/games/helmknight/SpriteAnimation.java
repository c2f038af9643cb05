package elvatix.android.games.helmknight;

/**
 * A class that enables determination of a sprite's current frame.
 *
 */
public class SpriteAnimation {
    private short sequence[];
    private Texture frames[];
    private double timeCounter;
    private int index; //index of current sequence frame
    private double frameInterval;
    private boolean completed;
    private boolean paused;
    private boolean loop;

    public SpriteAnimation() {
        init();
    }

    /**
     * Built this way, the animation does not loop until setLoop(true) is called.
     */
    public SpriteAnimation(Texture frames[], short sequence[], double frameInterval) {
        init();
        setSequence(sequence);
        setFrames(frames);
        setFrameInterval(frameInterval);
    }

    private void init() {
        timeCounter = 0.0d;
        index = 0;
        completed = false;
        loop = false;
    }

    public boolean hasCompleted() {
        return completed;
    }

    public int getAnimationFrameLength() {
        return sequence.length;
    }

    /**
     * Every sequence entry must be a valid index into frames.
     */
    public Texture getCurrentFrame() {
        return frames[sequence[index]]; //index of current frame in frames array, from sequence
    }

    public void setFrames(Texture frames[]) {
        this.frames = frames;
    }

    public double getFrameInterval() {
        return frameInterval;
    }

    public void setFrameInterval(double interval) {
        this.frameInterval = interval;
    }

    /**
     * Sets the speed of the animation, in terms of milliseconds
     * @param milliseconds - The milliseconds between rendering the new frame of the animation
     */
    public void setSpeed(int milliseconds) {
        this.frameInterval = milliseconds / 1000.0d;
    }

    /**
     * Moves at most one frame per call, whatever the delta. Leftover time is dropped, e.g. a delta
     * of 0.3 s with a 0.12 s interval still advances only one frame.
     */
    public void update(double delta) {
        if(paused || completed) {
            return;
        }

        timeCounter += delta;

        if(timeCounter >= frameInterval) {
            index += 1;

            // A non-looping animation ends on index 0, so after completion the current frame is
            // the first one in the sequence.
            if(index == sequence.length) {
                index = 0;
                if(!loop) {
                    completed = true;
                }
            }
            timeCounter = 0.0d;
        }
    }

    /**
     * Pauses the animation
     */
    public void pause() { paused = true; }

    /**
     * Resumes the animation
     */
    public void resume() { paused = false; }

    /**
     * Plays the animation
     */
    public void play() { completed = false; paused = false; index = 0; }

    /**
     * Returns if the animation is paused
     * @return true if it is paused, false otherwise
     */
    public boolean isPaused() {
        return paused;
    }

    public void setSequence(short sequence[]) {
        this.sequence = sequence;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }
}
