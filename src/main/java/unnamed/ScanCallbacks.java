/*
 * Holds the abstract callback that receives an old and a new scan count.
 */
package unnamed;

public class ScanCallbacks {
  public abstract static class ScanCallback {
    public abstract void onCountChanged(int paramInt1, int paramInt2);
  }
}
