package com.custom.model;

// An app to promote, stored by Config: the fields of a store app
public class App extends StoreApp {
}
