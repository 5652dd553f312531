package oms.mmc.pourtea;

public interface TeaPourCallback {
	public void onAnimationEnd();

	public void onAnimationStart();
}
