package se.pelrabex.extensions.publish;

/**
 * A publish profile that its publish service can edit.
 */
public interface MutablePublishProfile extends PublishProfile
{
}
