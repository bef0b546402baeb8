/*
 * Looks up StorageManager's public getVolumeList method by reflection once, in the constructor,
 * and invokes it on demand, returning the storage volumes as plain Objects.
 */
package unnamed;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolumeLister {

	private Context context;
	private StorageManager storageManager;
	private Method volumeListMethod;
	
	public StorageVolumeLister(Context context) {
		this.context = context;
		// A null context leaves storageManager and volumeListMethod null, so every later
		// getVolumeList call returns null.
		if (null == this.context) return;
		storageManager = (StorageManager)this.context.getSystemService(Context.STORAGE_SERVICE);
		try {
			volumeListMethod = storageManager.getClass().getMethod("getVolumeList");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null whenever the lookup failed or the invoke throws. The catch-all Exception clause
	 * also covers the NullPointerException from a null method and a failed cast, and each
	 * exception is printed rather than rethrown.
	 */
	public Object[] getVolumeList() {
		
		Object[] result = null;
		try {
			result = (Object[])volumeListMethod.invoke(storageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
        }
		
		return result;
	}

}
