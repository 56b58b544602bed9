package it.galvedex.utils;

import android.support.v4.content.FileProvider;

/**
 * The app's FileProvider (authority "&lt;package&gt;.provider", paths in res/xml/provider_paths.xml),
 * through which the camera and PDF viewers get content URIs of the app's files.
 */
public class GenericFileProvider extends FileProvider {
}
