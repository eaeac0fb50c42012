/*
 * Holds a photo path that the constructor sets and the getter returns.
 */
package app.model;

public class Address {
    String photoPath;
    public Address(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
