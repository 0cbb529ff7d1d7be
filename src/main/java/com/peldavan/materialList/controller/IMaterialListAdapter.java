/*
 * Declares adapter operations over Card items: bulk or single adds, removal with optional
 * animation, lookups between cards and positions both ways, and an emptiness check.
 */
package com.peldavan.materialList.controller;

import com.peldavan.materialList.model.Card;

import java.util.Collection;

/**
 * Adapter Interface for MaterialListView
 */
public interface IMaterialListAdapter {

    void addAll(Collection<Card> libraries);

    void addAll(Card... libraries);

    void add(Card library);

    void remove(Card card, boolean animate);

    int getPosition(Card card);

    Card getCard(int position);

    boolean isEmpty();
}
