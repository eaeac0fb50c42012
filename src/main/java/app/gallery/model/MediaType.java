/*
 * Kind of a chosen media file: image or video.
 */
package app.gallery.model;

public enum MediaType {
    IMAGE,
    VIDEO
}
