// Stand-in for the VPN SDK's callback of an API call.
package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface ApiCallback<T> {
    void success(T result);

    void failure(HydraException error);
}
