package unnamed;

/**
 * Reports whether the implementing Context has passed these lifecycle points.
 */
public interface LifecycleListener {

	/**
	 * 当前Context是否执行了onStop() 生命周期方法
	 */
	boolean isOnStopped();
	
	/**
	 * 当前Context是否执行了onUserLeaved()  生命周期方法
	 */
	boolean isOnUserLeaved();
}
