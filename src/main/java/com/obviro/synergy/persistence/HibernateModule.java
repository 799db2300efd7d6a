package com.obviro.synergy.persistence;

public class HibernateModule {
    }
