package app.model;

public class Address {
    /**
     * The field is package-private and not final, so classes in app.model can read or reassign it
     * directly.
     */
    String address;
    public Address(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
