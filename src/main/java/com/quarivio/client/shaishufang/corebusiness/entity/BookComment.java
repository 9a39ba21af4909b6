package com.quarivio.client.shaishufang.corebusiness.entity;

public class BookComment {
}
