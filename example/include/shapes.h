#pragma once

class Shape {
public:
    virtual ~Shape() = default;
    virtual double area() const = 0;
};

class Circle : public Shape {
public:
    explicit Circle(double radius) : radius(radius) {}
    double area() const override { return 3.14159 * radius * radius; }
    const char *describe() const { return "circle"; }
private:
    double radius;
};

struct Square : Shape {
    double side = 1;
    double area() const override { return side * side; }
};

template <typename A, typename B>
struct Box {
    A first;
    B second;
};
