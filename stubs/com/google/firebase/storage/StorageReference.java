// Stand-in for Firebase Cloud Storage's object reference: a path below the local folder named
// by the system property "firebase.storage.dir"; getFile copies from there.
// No Firebase SDK is served here.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A path to an object in the storage. */
public class StorageReference {

    /** System property naming the local folder that plays the part of the storage bucket. */
    static final String STORAGE_DIR_PROPERTY = "firebase.storage.dir";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Returns a reference to the object {@code name} below this path. */
    public StorageReference child(String name) {
        // An empty name is accepted here; the real class throws IllegalArgumentException.
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Copies the object into {@code file} right away and returns the finished task. The task
     * fails if the system property {@code firebase.storage.dir} is unset or the object is
     * missing there.
     *
     * @param file where to write the object; an existing file is overwritten
     */
    public FileDownloadTask getFile(File file) {
        try {
            String dir = System.getProperty(STORAGE_DIR_PROPERTY);
            if (dir == null || dir.isEmpty()) {
                throw new IllegalStateException(
                        "System property " + STORAGE_DIR_PROPERTY + " is not set");
            }
            File source = new File(dir, path);
            if (path.isEmpty() || !source.isFile()) {
                throw new FileNotFoundException("No object at " + source);
            }
            Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
        } catch (Exception e) {
            return new FileDownloadTask(null, e);
        }
    }
}
