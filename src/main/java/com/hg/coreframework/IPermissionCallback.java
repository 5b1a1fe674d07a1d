package com.hg.coreframework;

/**
 * Receives the result of a permission request made through PermissionManager.
 */
public interface IPermissionCallback
{
	/**
	 * @param callbackId Id given with the request
	 * @param permissions The requested permissions
	 * @param permissionsGranted Whether each permission, at the same index, is granted
	 */
	void handle(int callbackId, String[] permissions, boolean[] permissionsGranted);
}
