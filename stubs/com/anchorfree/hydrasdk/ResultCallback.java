// Stand-in for the VPN SDK's result callback.
package com.anchorfree.hydrasdk;

import com.anchorfree.hydrasdk.exceptions.HydraError;

public interface ResultCallback<T> {
    void success(T result);

    void failure(HydraError error);
}
