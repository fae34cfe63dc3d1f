/*
 * Declares a public class with no fields or methods.
 */
package com.example.mainlibrary.utils.net;

public class NetGetTask {
}
