package unnamed;

/**
 * A single bubble. dx and dy are the per-frame moves; y decreases as dy is applied, so a positive
 * dy moves it up.
 */
public class Bubble {
    //泡泡透明度
    public int alpha;

    private float x;

    private float y;

    private float radius = 10;

    private float dx = 1;

    private float dy = 2;

    /**
     * @return the x
     */
    public float getX() {
        return x;
    }

    /**
     * @param x the x to set
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * @return the y
     */
    public float getY() {
        return y;
    }

    /**
     * @param y the y to set
     */
    public void setY(float y) {
        this.y = y;
    }

    /**
     * @return the dx
     */
    public float getDx() {
        return dx;
    }

    /**
     * @param dx the dx to set
     */
    public void setDx(float dx) {
        this.dx = dx;
    }

    /**
     * @return the dy
     */
    public float getDy() {
        return dy;
    }

    /**
     * @param dy the dy to set
     */
    public void setDy(float dy) {
        this.dy = dy;
    }

    /**
     * @return the radius
     */
    public float getRadius() {
        return radius;
    }

    /**
     * @param radius the radius to set
     */
    public void setRadius(float radius) {
        // Negative radii are clamped to 0.
        this.radius = Math.max(radius, 0);
    }
}
