package se.pelrabex.extensions.uploadservice;

/**
 * A kind of upload target, which its upload profiles name; registered as a service.
 */
public interface UploadService
{
}
