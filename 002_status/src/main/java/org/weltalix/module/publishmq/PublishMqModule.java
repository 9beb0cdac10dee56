/*
 * Nests three abstract generic subclasses with no members of their own, one each of the
 * framework's property, collection and action domain event classes, for events to extend.
 */
package org.weltalix.module.publishmq;

/**
 * Base classes for the domain events of this module's entities.
 */
public final class PublishMqModule {

    public abstract static class PropertyDomainEvent<S,T>
            extends org.apache.isis.applib.services.eventbus.PropertyDomainEvent<S,T> { }

    public abstract static class CollectionDomainEvent<S,T>
            extends org.apache.isis.applib.services.eventbus.CollectionDomainEvent<S,T> { }

    public abstract static class ActionDomainEvent<S>
            extends org.apache.isis.applib.services.eventbus.ActionDomainEvent<S> { }
}
