/*
 * Reads a volume object's path by reflectively calling its public no-arg getPath. It returns the
 * empty initial value when lookup or invocation fails, including for a null volume.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolumePathReader {

	public static String getStorageVolumePath(Object volume) {
		
		String result = "";
		
		try {
			// getMethod finds only public methods, but it includes ones inherited from
			// superclasses of the volume's runtime class.
			Method getPath = volume.getClass().getMethod("getPath");
			result = (String) getPath.invoke(volume);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
        }
		return result;
	}

}
