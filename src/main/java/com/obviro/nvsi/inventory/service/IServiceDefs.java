package com.obviro.nvsi.inventory.service;

/**
 * Marks the registrations of the service (inventory service) entity types.
 */
public interface IServiceDefs
{
}
