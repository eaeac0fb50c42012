/*
 * Pairs a status label with an active flag; both are set in the constructor and only read
 * afterwards.
 */
package app.model;

public class Status2 {
    private String label;
    private boolean active;

    public Status2(String status, boolean active) {
        label = status;
        this.active = active;
    }

    public String getLabel() {
        return label;
    }

    public boolean getActive() { return active;}
}
