package model;

import java.io.Serializable;

import model.action.ActionTargetTypeEnum;

/**
 * <p>
 * The Class TargetDescriptor generic objet to show lot of information.
 * </p>
 */
public abstract class TargetDescriptor implements Serializable {

    /**
     * Identifies the target. Implementations may return null, as ActionDescriptor does when it has
     * no identifying data.
     */
    public abstract String getKey();

    public abstract String getLabel();

    public abstract String getSubLabel();

    public abstract boolean haveContent();

    public abstract ActionTargetTypeEnum getTargetType();

    /**
     * Return picture key.
     *
     * @return String key
     */
    public abstract String getPictureKey();
}
