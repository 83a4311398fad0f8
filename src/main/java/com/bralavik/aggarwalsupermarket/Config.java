package com.bralavik.aggarwalsupermarket;

/**
 * Shared constants for logging and push-message registration and broadcast.
 */
public interface Config {
    /**
     * Tag used on log messages.
     */
    String TAG = "GroceryApp";

    // give your server registration url here
    String YOUR_SERVER_URL =  "https://www.shop.example/android_app_files/gcm_new/register.php";

    // Google project id
    String GOOGLE_SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Broadcast action and extra key must match between sender and receiver.
     */
    String DISPLAY_MESSAGE_ACTION = "com.bralavik.aggarwalsupermarket.DISPLAY_MESSAGE";

    String EXTRA_MESSAGE = "message";
}
