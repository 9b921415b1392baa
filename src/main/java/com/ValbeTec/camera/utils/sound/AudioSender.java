/*
 * Declares an empty class with no fields or methods.
 */
package com.ValbeTec.camera.utils.sound;

public class AudioSender {
}
