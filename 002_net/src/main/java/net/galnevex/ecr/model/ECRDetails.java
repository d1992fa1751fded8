/*
 * Empty model class with no fields, methods or behavior.
 */
package net.galnevex.ecr.model;

public class ECRDetails {
}
