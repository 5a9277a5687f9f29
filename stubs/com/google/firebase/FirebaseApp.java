// Stand-in for Firebase's FirebaseApp (firebase-common). Firebase cannot be reached here, so
// initializing only creates the one instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
