/*
 * Declares no fields or methods; instances carry only their type.
 */
package com.welrilia.leads.model;

public class LeadListResponse {
}
