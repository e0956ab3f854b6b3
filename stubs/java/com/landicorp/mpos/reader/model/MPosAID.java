// Stand-in for the Landi M35/M36 reader SDK: a type the project only passes along.
package com.landicorp.mpos.reader.model;

public class MPosAID {
}
