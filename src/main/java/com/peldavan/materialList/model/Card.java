package com.peldavan.materialList.model;

/**
 * Generic Card to show inside the MaterialListView,
 * this will act as the model for the card and handle all
 * the necessary logic.
 * It also will define how the layout will look like, override  {@link #getLayout()} to
 * specify how you want your card to look like.
 */
public abstract class Card {

    /**
     * Starts false, so a card is not dismissible until setDismissible(true) is called.
     */
    private boolean mDismissible;

    /**
     * Checks if the card is dismissible
     * @return true if it is dismissible
     */
    public boolean isDismissible() {
        return mDismissible;
    }

    /**
     * Configure if card can be dismiss from code.
     * @param canDismiss set to true to set the card as dismissible.
     */
    public void setDismissible(final boolean canDismiss) {
        // This only records the flag; dismissing the card is left to whatever reads isDismissible.
        this.mDismissible = canDismiss;
    }

    /**
     * Gets the layout that this card will inflate
     * @return int with the id of the layout ex: R.layout.card_layout.
     */
    public abstract int getLayout();
}
