/*
 * Holds a complex value as two public doubles; each arithmetic method returns a new instance and
 * leaves both operands unchanged.
 */
package com.tuya.smart.common;

/**
 * Complex number for the audio FFT.
 */
public class Complex {

    public double real;
    public double imag;

    public Complex() {
    }

    public Complex(double real) {
        this.real = real;
    }

    public Complex(double real, double imag) {
        this.real = real;
        this.imag = imag;
    }

    /** The real part as an int (truncated). */
    public int getReal() {
        // The cast truncates toward zero, so -2.7 gives -2.
        return (int) real;
    }

    public Complex multiply(Complex other) {
        // (a+bi)(c+di) = (ac-bd) + (ad+bc)i; e.g. (1+2i)(3+4i) gives -5+10i.
        return new Complex(real * other.real - imag * other.imag, real * other.imag + imag * other.real);
    }

    public Complex add(Complex other) {
        return new Complex(real + other.real, imag + other.imag);
    }

    public Complex subtract(Complex other) {
        return new Complex(real - other.real, imag - other.imag);
    }
}
