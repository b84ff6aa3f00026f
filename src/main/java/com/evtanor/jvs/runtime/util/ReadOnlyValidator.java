package com.evtanor.jvs.runtime.util;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

/**
 * Entity listener that rejects every persist, update and remove of the entity.
 */
public class ReadOnlyValidator
{
    /**
     * Throwing from a JPA lifecycle callback aborts the operation and marks the transaction for
     * rollback.
     */
    @PrePersist
    @PreUpdate
    @PreRemove
    @PostPersist
    @PostUpdate
    @PostRemove
    public void validate(final Object obj)
    {
        throw new ReadOnlyException(obj);
    }
}
