// Stand-in for runtime-permission-kotlin (com.github.florent37.runtimepermission.kotlin), written from this app's calls.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

/**
 * Every permission still not granted goes into denied, including those refused for good. The
 * library reports those separately as foreverDenied.
 */
class PermissionResult(val denied: List<String>)

class KotlinRuntimePermission {
    internal var declinedBlock: ((PermissionResult) -> Unit)? = null

    fun onDeclined(block: (PermissionResult) -> Unit) {
        declinedBlock = block
    }
}

/** Runs acceptedblock at once when all are granted; otherwise asks, and answers later (accepted or declined). */
fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission {
    val request = KotlinRuntimePermission()
    if (deniedOf(this, permissions).isEmpty()) {
        acceptedblock(PermissionResult(emptyList()))
    } else {
        val fragment = PermissionFragment()
        fragment.permissions = permissions
        fragment.onResult = { denied ->
            if (denied.isEmpty()) acceptedblock(PermissionResult(denied)) else request.declinedBlock?.invoke(PermissionResult(denied))
        }
        supportFragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss()
    }
    return request
}

fun Fragment.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission =
        requireActivity().askPermission(*permissions, acceptedblock = acceptedblock)

private fun deniedOf(activity: FragmentActivity, permissions: Array<out String>) =
        permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }

/** Headless fragment that asks for the permissions and receives the answer. */
class PermissionFragment : Fragment() {
    internal var permissions: Array<out String>? = null
    internal var onResult: ((List<String>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissions?.let { requestPermissions(arrayOf(*it), 1) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val asked = this.permissions ?: return
        onResult?.invoke(deniedOf(requireActivity(), asked))
        requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "KotlinRuntimePermission"
    }
}
