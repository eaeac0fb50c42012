package app.model;

    /**
     * Fields are set once in the constructor and only read after that.
     */
    public class Item {
        private int count;
        private String label;
        private int index;
        public Item(String title, int index, int color) {
            label = title;
            this.index = index;
            count = color;
        }

        public int getCount() {
            return count;
        }

        public String getLabel() {
            return label;
        }

        public int getIndex() {
            return index;
        }
    }
