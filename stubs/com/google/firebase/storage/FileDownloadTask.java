// Stand-in for Firebase Cloud Storage's download task: the copy is done before the task is
// handed out, so the task only remembers the outcome and calls each listener at once.
// No Firebase SDK is served here.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/** The finished download of a storage object into a local file. */
public class FileDownloadTask {

    private final TaskSnapshot snapshot;
    private final Exception failure;

    /** Exactly one of {@code snapshot} and {@code failure} is non-null. */
    FileDownloadTask(TaskSnapshot snapshot, Exception failure) {
        this.snapshot = snapshot;
        this.failure = failure;
    }

    /** Calls {@code listener} at once if the download succeeded; otherwise never. */
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (failure == null) {
            // Runs synchronously here; the real task calls listeners later on the main thread.
            listener.onSuccess(snapshot);
        }
        return this;
    }

    /** Calls {@code listener} at once with the exception if the download failed; otherwise never. */
    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }

    /** The state of a successful download. Carries no data here. */
    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
