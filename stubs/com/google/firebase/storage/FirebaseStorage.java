// Stand-in for Firebase Cloud Storage's entry point: hands out the root reference of a
// storage that is really a local folder (system property "firebase.storage.dir").
// No Firebase SDK is served here.
package com.google.firebase.storage;

/** Entry point to the (local-folder) storage. */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    /** Returns the shared instance. */
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Returns a reference to the root of the storage. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
