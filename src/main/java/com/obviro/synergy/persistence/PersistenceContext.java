package com.obviro.synergy.persistence;

public class PersistenceContext {
    }
