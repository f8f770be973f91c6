/*
 * Bukkit event that carries one grave. getHandlers and the static getHandlerList both return the
 * same static HandlerList, which is how Bukkit registers listeners for an event class.
 */
package me.caldator.mCUGraves.api;

import me.caldator.mCUGraves.model.Grave;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class GraveExpireEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Grave grave;

    public GraveExpireEvent(Grave grave) {
        this.grave = grave;
    }

    public Grave getGrave() {
        return grave;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
