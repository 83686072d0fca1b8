// Stand-in for libGDX's AndroidFiles: the Gdx.files of the activity. Internal, classpath and
// absolute files are the headless backend's (an internal file not found on disk is read from the
// classpath, where the build puts the game's assets); local files live in the activity's files
// folder and external ones in its external files folder, as on a device.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Environment;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

class AndroidFiles implements Files {
    private final HeadlessFiles headless = new HeadlessFiles();
    private final File local, external;

    AndroidFiles(Activity activity) {
        local = activity.getFilesDir();
        external = activity.getExternalFilesDir(null);
    }

    @Override
    public FileHandle getFileHandle(String path, FileType type) {
        if (type == FileType.Local) return new HeadlessFileHandle(new File(local, path), FileType.Absolute);
        if (type == FileType.External) return new HeadlessFileHandle(new File(external, path), FileType.Absolute);
        return headless.getFileHandle(path, type);
    }

    @Override public FileHandle classpath(String path) { return headless.classpath(path); }
    @Override public FileHandle internal(String path) { return headless.internal(path); }
    @Override public FileHandle absolute(String path) { return headless.absolute(path); }
    @Override public FileHandle external(String path) { return getFileHandle(path, FileType.External); }
    @Override public FileHandle local(String path) { return getFileHandle(path, FileType.Local); }
    @Override public String getExternalStoragePath() { return external.getAbsolutePath() + File.separator; }
    @Override public String getLocalStoragePath() { return local.getAbsolutePath() + File.separator; }
    @Override public boolean isLocalStorageAvailable() { return true; }

    @Override
    public boolean isExternalStorageAvailable() {
        return external != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
