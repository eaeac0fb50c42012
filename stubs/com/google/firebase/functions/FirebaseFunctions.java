package com.google.firebase.functions;

/**
 * Stand-in for com.google.firebase.functions.FirebaseFunctions (firebase-functions): the callable
 * functions run in this process (see HttpsCallableReference).
 */
public class FirebaseFunctions {

    private static final FirebaseFunctions instance = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
