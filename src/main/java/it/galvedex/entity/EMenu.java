package it.galvedex.entity;

/**
 * An entry of the drawer menu: label, icon drawable, background resource and the page it opens.
 */
public class EMenu {
    private String name;
    private int image;
    private int color;
    private int position;

    public EMenu(String name, int image, int color, int position) {
        this.name = name;
        this.image = image;
        this.color = color;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public int getColor() {
        return color;
    }

    public int getPosition() {
        return position;
    }
}
