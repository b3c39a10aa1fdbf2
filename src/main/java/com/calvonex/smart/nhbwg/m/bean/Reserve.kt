/*
 * Holds four reservation values as mutable strings: online, ticket, person and team.
 */
package com.calvonex.smart.nhbwg.m.bean

data class Reserve(var online_reserve: String,
                   var ticket_reserve: String,
                   var person_reserve: String,
                   var team_reserve: String)
