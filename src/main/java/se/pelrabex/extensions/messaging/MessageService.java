package se.pelrabex.extensions.messaging;

/**
 * Delivers messages about the repository (such as locks) from other users; registered as a service.
 */
public interface MessageService
{
}
