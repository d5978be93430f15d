package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

/** Stand-in for Simple Voice Chat's event registration. */
public interface EventRegistration {
    <T> void registerEvent(Class<T> eventClass, Consumer<T> listener);
}
