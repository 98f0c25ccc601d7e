// Stand-in for Firebase's token service (com.google.firebase.iid.FirebaseInstanceId), which this
// host cannot reach: it has no Firebase project (google-services values) and no network, so the
// real getInstanceId() never answers. This Robolectric shadow, applied to every run through
// src/test/resources/robolectric.properties, fails the token fetch at once, as it does offline on
// a device; sign-up, sign-in and the password reset then go on without a push token.
package com.zenrivel.stubs

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FirebaseInstanceId::class)
class OfflineInstanceId {
    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> = Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))

    companion object {
        /** A FirebaseInstanceId never built by Firebase (no project here), shadowed by this class. */
        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseInstanceId {
            val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            val id = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, FirebaseInstanceId::class.java)
            FirebaseInstanceId::class.java.getDeclaredField("__robo_data__").apply { isAccessible = true }.set(id, OfflineInstanceId())
            return id as FirebaseInstanceId
        }
    }
}
