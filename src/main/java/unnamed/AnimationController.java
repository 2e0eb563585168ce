/*
 * Controls a timed animation: start, pause, stop, reset, speed, and elapsed and total time.
 */
package unnamed;

public interface AnimationController
{
	void start();
	void setSpeed(float speed);
	void pause();
	void stop();
	long getElapsed();
	long getDuration();
	void reset();
}
