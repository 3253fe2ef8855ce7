/*
 * Holds one saved record: the paths of a photo, its mask and an original mask, a picked color
 * value, the placement values dx, dy, zoom and angle, and a timestamp. The timestamp is set only
 * in the constructor and is what instances are sorted by.
 */
package de.solnelix.farbberater.data;

public class NoteBitmaps implements Comparable<NoteBitmaps>{

    private String maskPath;
    private String photoPath;
    private String origMask;
    private double dx;
    private double dy;
    private double zoom;
    private double angle;
    private long timestamp;
    private int pickedColor;

    /**
     * Paths and timestamp are assigned directly, while the other values go through their setters.
     */
    public NoteBitmaps(String photoPath, String maskPath, String origMask, int pickedColor, double dx, double dy, double zoom, double angle, long timestamp){
        this.maskPath = maskPath;
        this.photoPath = photoPath;
        this.origMask = origMask;
        this.timestamp = timestamp;
        setPickedColor(pickedColor);
        setDx(dx);
        setDy(dy);
        setZoom(zoom);
        setAngle(angle);

    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getPickedColor() {
        return pickedColor;
    }

    public void setPickedColor(int pickedColor) {
        this.pickedColor = pickedColor;
    }

    public String getOrigMask() {
        return origMask;
    }

    public void setOrigMask(String origMask) {
        this.origMask = origMask;
    }

    public double getDx() {
        return dx;
    }

    public void setDx(double dx) {
        this.dx = dx;
    }

    public double getDy() {
        return dy;
    }

    public void setDy(double dy) {
        this.dy = dy;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sorts by timestamp ascending, so earlier records come first; for example 5 against 9 gives
     * -1 and equal timestamps give 0. Comparing the longs directly, rather than casting their
     * difference to int, keeps large gaps from overflowing.
     */
    @Override
    public int compareTo(NoteBitmaps another) {
        return timestamp > another.timestamp ? 1 : timestamp == another.timestamp ? 0 : -1;
    }
}
