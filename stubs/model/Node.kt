// Stand-in for an unidentified library node type, held by SupportAdapter's type 21 role.
package model

class Node
